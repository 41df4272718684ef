// Stand-in for the host platform: whether a model holds unsaved changes.
package kd.bos.entity.datamodel;

public class DirtyManager {
    private final AbstractFormDataModel model;

    public DirtyManager(AbstractFormDataModel model) {
        this.model = model;
    }

    public boolean isDirty() {
        return model.getDataChanged();
    }
}
