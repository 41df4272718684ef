// Stand-in for the host platform: the field tree of a bill, optionally narrowed to fields of a matched property's kind.
package kd.bos.designer.botp;

import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;

public class BillTreeBuildParameter extends PropTreeBuildOption {
    private final MainEntityType entityType;

    public BillTreeBuildParameter(MainEntityType entityType) {
        this(entityType, null, null);
    }

    public BillTreeBuildParameter(MainEntityType entityType, Set<String> excludedProps, IDataEntityProperty matchedProperty) {
        super(excludedProps, null);
        this.entityType = entityType;
        setMatchedProperty(matchedProperty);
    }

    public MainEntityType getEntityType() {
        return entityType;
    }
}
