// Stand-in for the host platform: an entry (rows of an item type) of an entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;

public class EntryProp extends DynamicProperty {
    private final EntityType itemType;

    public EntryProp(EntityType itemType) {
        super(DynamicObjectCollection.class);
        this.itemType = itemType;
    }

    public EntityType getItemType() {
        return itemType;
    }
}
