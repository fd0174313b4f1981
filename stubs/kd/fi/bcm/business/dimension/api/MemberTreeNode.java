// Stand-in for the BCM product's member tree node: a member row's id, number, name and parent id.
package kd.fi.bcm.business.dimension.api;

import kd.bos.dataentity.entity.DynamicObject;

public class MemberTreeNode {

    private final DynamicObject row;

    public MemberTreeNode(DynamicObject row) {
        this.row = row;
    }

    public long getId() {
        return row.getLong("id");
    }

    public String getNumber() {
        return row.getString("number");
    }

    public String getName() {
        return row.getString("name");
    }

    public long getParentId() {
        return row.getLong("parent");
    }
}
