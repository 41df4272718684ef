// Stand-in for the host platform: a control of a form, by key.
package kd.bos.form.control;

public class Control {
    private String key;

    /** Called by the view that creates the control. */
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
