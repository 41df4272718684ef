// Stand-in for the host platform: a node of a field tree (its children list is always there, empty until one is added).
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private boolean isOpened;
    private List<TreeNode> children = new ArrayList<>();

    public TreeNode() {
    }

    public TreeNode(String parentid, String id, String text) {
        this.parentid = parentid;
        this.id = id;
        this.text = text;
    }

    public String getParentid() {
        return parentid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        child.parentid = id;
        children.add(child);
    }

    /** The first node with this text among the descendants down to the given depth. */
    public TreeNode getTreeNodeByText(String text, int depth) {
        if (depth < 1) {
            return null;
        }
        for (TreeNode child : children) {
            TreeNode found = text.equals(child.text) ? child : child.getTreeNodeByText(text, depth - 1);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
