// Stand-in for the BCM product's org tree node.
package kd.fi.bcm.business.tree.dimension;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class OrgTreeNode {

    private final String id;
    private final String number;
    private final List<OrgTreeNode> children = new ArrayList<>();

    public OrgTreeNode(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public List<OrgTreeNode> getChildren() {
        return children;
    }

    /** This node and its descendants down to the given depth. */
    public void iterate(int depth, Consumer<OrgTreeNode> consumer) {
        consumer.accept(this);
        if (depth > 0)
            children.forEach(c -> c.iterate(depth - 1, consumer));
    }
}
