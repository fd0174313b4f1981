// Stand-in for the BCM product's template member: a member of a dimension with the range (scope) it takes.
package kd.fi.bcm.business.template.model;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class Member {

    private final IDNumberTreeNode node;
    private final Dimension dimension;
    private final int scope;

    public Member(IDNumberTreeNode node, Dimension dimension, int scope) {
        this.node = node;
        this.dimension = dimension;
        this.scope = scope;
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

    public Dimension getDimension() {
        return dimension;
    }

    public int getScope() {
        return scope;
    }
}
