// Stand-in for the BCM product's disclosure member node: a member of a dimension with its place in the tree.
package kd.fi.bcm.business.disclosure.model;

import java.util.List;
import java.util.stream.Collectors;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class BCMMemberTreeNode {

    public final Long id;
    public final String number;
    public final String name;
    public final String dimNumber;
    public final String parentNumber;
    public final List<String> children;

    public BCMMemberTreeNode(IDNumberTreeNode node, String dimNumber) {
        this.id = node.getId();
        this.number = node.getNumber();
        this.name = node.getName();
        this.dimNumber = dimNumber;
        this.parentNumber = node.getParent() == null ? null : node.getParent().getNumber();
        this.children = node.getChildren().stream().map(IDNumberTreeNode::getNumber).collect(Collectors.toList());
    }
}
