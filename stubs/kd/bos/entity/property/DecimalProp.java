// Stand-in for the host platform: a field property of the metadata files.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {
    public DecimalProp() {
        super(java.math.BigDecimal.class);
    }
}
