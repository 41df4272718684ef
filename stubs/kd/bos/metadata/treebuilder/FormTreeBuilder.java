// Stand-in for the host platform: builds a field tree: root = entity key, header and entry fields by bare key,
// base data sub-fields "field.sub", an entry's row id "entry.id".
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode(null, type.getName(), type.getDisplayName().getLocaleValue());
        if (option.isIncludePKField() && option.matches(type.getPrimaryKey())) {
            root.addChild(new TreeNode(null, "id", type.getPrimaryKey().getDisplayName().getLocaleValue()));
        }
        addFields(root, type, option);
        root.setIsOpened(true);
        return root;
    }

    private static void addFields(TreeNode node, EntityType type, PropTreeBuildOption option) {
        for (DynamicProperty p : type.getProperties()) {
            String caption = p.getDisplayName().getLocaleValue();
            if (p instanceof EntryProp) {
                EntityType itemType = ((EntryProp) p).getItemType();
                TreeNode entryNode = new TreeNode(null, p.getName(), caption);
                if (option.matches(itemType.getPrimaryKey())) {
                    entryNode.addChild(new TreeNode(null, p.getName() + ".id", caption + ".ID"));
                }
                addFields(entryNode, itemType, option);
                if (!entryNode.getChildren().isEmpty()) {
                    node.addChild(entryNode);
                }
            } else if (!option.isOnlyPhysicsField() || !p.getAlias().isEmpty()) {
                TreeNode fieldNode = new TreeNode(null, p.getName(), caption);
                if (p instanceof BasedataProp && !(p instanceof MulBasedataProp)) {
                    EntityType baseType = EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId());
                    addSubField(fieldNode, p, baseType.getPrimaryKey(), option);
                    baseType.getProperties().stream().filter(sub -> !(sub instanceof EntryProp))
                            .forEach(sub -> addSubField(fieldNode, p, sub, option));
                }
                if (option.matches(p) || !fieldNode.getChildren().isEmpty()) {
                    node.addChild(fieldNode);
                }
            }
        }
    }

    private static void addSubField(TreeNode fieldNode, IDataEntityProperty p, IDataEntityProperty sub, PropTreeBuildOption option) {
        if (option.matches(sub)) {
            fieldNode.addChild(new TreeNode(null, p.getName() + "." + sub.getName(), sub.getDisplayName().getLocaleValue()));
        }
    }
}
