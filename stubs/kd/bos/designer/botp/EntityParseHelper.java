// Stand-in for the host platform: bill field trees and full field captions ("entry.field.sub" captions joined by dots).
package kd.bos.designer.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.treebuilder.FormTreeBuilder;

public class EntityParseHelper {
    public static TreeNode buildBillTreeNodes(BillTreeBuildParameter parameter) {
        return FormTreeBuilder.buildDynamicPropertyTree(parameter.getEntityType(), parameter);
    }

    public static String buildPropFullCaption(MainEntityType type, String fieldId) {
        String[] parts = fieldId.split("\\.");
        IDataEntityProperty p = type.findProperty(parts[0]);
        if (p == null) {
            return fieldId;
        }
        List<String> captions = new ArrayList<>();
        for (IDataEntityType parent = p.getParent(); !(parent instanceof MainEntityType); ) {
            captions.add(0, parent.getDisplayName().getLocaleValue());
            parent = type.findProperty(parent.getName()).getParent();
        }
        captions.add(p.getDisplayName().getLocaleValue());
        for (int i = 1; i < parts.length; i++) {
            EntityType next = p instanceof EntryProp ? ((EntryProp) p).getItemType()
                    : p instanceof BasedataProp ? EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId()) : null;
            p = next == null ? null : next.findProperty(parts[i]);
            if (p == null) {
                captions.add(parts[i]);
                break;
            }
            captions.add(p.getDisplayName().getLocaleValue());
        }
        return String.join(".", captions);
    }

    public static String buildPropFullCaption(DynamicProperty p) {
        IDataEntityType parent = p.getParent();
        String caption = p.getDisplayName().getLocaleValue();
        return parent instanceof MainEntityType ? caption : parent.getDisplayName().getLocaleValue() + "." + caption;
    }
}
