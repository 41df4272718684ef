// Stand-in for the host platform: a field property of the metadata files.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class ComboProp extends DynamicProperty {
    public ComboProp() {
        super(String.class);
    }
}
