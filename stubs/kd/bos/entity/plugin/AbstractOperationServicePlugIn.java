// Stand-in for the host platform: base of operation plug-ins.
package kd.bos.entity.plugin;

public abstract class AbstractOperationServicePlugIn {
    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }
}
