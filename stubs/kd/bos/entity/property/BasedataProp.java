// Stand-in for the host platform: a base data field referencing another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
    private final String baseEntityId;

    public BasedataProp(String baseEntityId) {
        this(DynamicObject.class, baseEntityId);
    }

    protected BasedataProp(Class<?> propertyType, String baseEntityId) {
        super(propertyType);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }
}
