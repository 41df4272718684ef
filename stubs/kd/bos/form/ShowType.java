// Stand-in for the host platform: display kinds of a shown form.
package kd.bos.form;

public enum ShowType {
    Modal
}
