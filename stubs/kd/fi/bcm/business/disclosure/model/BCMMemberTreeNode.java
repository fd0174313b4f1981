// Stand-in for the BCM product's disclosure member node: a member of a dimension with its place in the tree.
package kd.fi.bcm.business.disclosure.model;

import java.util.List;
import java.util.stream.Collectors;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class BCMMemberTreeNode {

    private final IDNumberTreeNode node;
    private final String dimNumber;

    public BCMMemberTreeNode(IDNumberTreeNode node, String dimNumber) {
        this.node = node;
        this.dimNumber = dimNumber;
    }

    public Long getId() {
        return node.getId();
    }

    public String getNumber() {
        return node.getNumber();
    }

    public String getName() {
        return node.getName();
    }

    public String getLongNumber() {
        return node.getLongNumber();
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public String getParentNumber() {
        return node.getParent() == null ? null : node.getParent().getNumber();
    }

    public List<String> getChildren() {
        return node.getChildren().stream().map(IDNumberTreeNode::getNumber).collect(Collectors.toList());
    }
}
