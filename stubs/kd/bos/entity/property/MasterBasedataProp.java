// Stand-in for the host platform: a base data field of its own kind in the metadata files.
package kd.bos.entity.property;

public class MasterBasedataProp extends BasedataProp {
    public MasterBasedataProp(String baseEntityId) {
        super(baseEntityId);
    }
}
