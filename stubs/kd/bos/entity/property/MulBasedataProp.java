// Stand-in for the host platform: a multi base data field.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;

public class MulBasedataProp extends BasedataProp {
    public MulBasedataProp(String baseEntityId) {
        super(MulBasedataDynamicObjectCollection.class, baseEntityId);
    }
}
