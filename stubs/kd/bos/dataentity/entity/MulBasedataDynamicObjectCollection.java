// Stand-in for the host platform: the value of a multi base data field; each row holds fbasedataid_id (key) and fbasedataid (record).
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityType;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(IDataEntityType itemType) {
        super(itemType);
    }
}
