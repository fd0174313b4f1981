// Stand-in for the BCM product's cached member node: a member row of a member tree entity.
package kd.fi.bcm.common.cache;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class IDNumberTreeNode {

    public static final IDNumberTreeNode NotFoundTreeNode = new IDNumberTreeNode(new DynamicObject(), "");

    private final DynamicObject row;
    private final String entity;

    public IDNumberTreeNode(DynamicObject row, String entity) {
        this.row = row;
        this.entity = entity;
    }

    public Long getId() {
        return row.getLong("id");
    }

    public String getNumber() {
        return row.getString("number") == null ? "" : row.getString("number");
    }

    public String getName() {
        return row.getString("name");
    }

    public String getLongNumber() {
        return row.getString("longnumber") == null ? getNumber() : row.getString("longnumber");
    }

    public Long getDimId() {
        return row.getLong("dimension");
    }

    public Long getModelId() {
        return row.getLong("model");
    }

    /** A property of the row; "ref.id" of a reference stored as a bare id gives that id. */
    public Object getProperty(String name) {
        Object value = row.get(name);
        if (value == null && name.endsWith(".id"))
            value = row.get(name.substring(0, name.length() - 3));
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public IDNumberTreeNode getParent() {
        long parentId = row.getLong("parent");
        return parentId == 0 ? null : MemberReader.findMemberById(getModelId(), entity, parentId);
    }

    public List<IDNumberTreeNode> getChildren() {
        if (this == NotFoundTreeNode)
            return List.of();
        return DataStore.find(entity, new QFilter("parent", "=", getId()).and("model", "=", getModelId()).toArray())
                .stream().map(r -> new IDNumberTreeNode(r, entity)).collect(Collectors.toList());
    }

    public boolean isLeaf() {
        return getChildren().isEmpty();
    }

    @Override
    public String toString() {
        return getNumber();
    }

    /** The stored member a shared member copies (copyfrom), 0 for a stored member. */
    public Long getCopyfromId() {
        return row.getLong("copyfrom");
    }

    static {
        // a member that is not found has the id -1, as callers test
        NotFoundTreeNode.row.set("id", -1L);
    }

    /** A shared member's base: the stored member it copies (copyfrom); else itself. */
    public IDNumberTreeNode getBaseTreeNode() {
        return getCopyfromId() == 0 ? this : MemberReader.findMemberById(getModelId(), entity, getCopyfromId());
    }
}
