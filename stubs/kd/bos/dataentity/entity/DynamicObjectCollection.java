// Stand-in for the host platform: the rows of an entry (or query results).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final IDataEntityType itemType;

    public DynamicObjectCollection(IDataEntityType itemType) {
        this.itemType = itemType;
    }

    public DynamicObject addNew() {
        DynamicObject row = itemType.createInstance();
        add(row);
        return row;
    }

    DynamicObjectCollection copy() {
        DynamicObjectCollection copy = this instanceof MulBasedataDynamicObjectCollection
                ? new MulBasedataDynamicObjectCollection(itemType) : new DynamicObjectCollection(itemType);
        forEach(row -> copy.add(row.copy()));
        return copy;
    }
}
