// Stand-in for the host platform: listens to row clicks of a list.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    void entryRowClick(RowClickEvent evt);
}
