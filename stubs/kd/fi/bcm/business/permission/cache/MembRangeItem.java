// Stand-in for the BCM product's member range: a member of a member tree entity (custom: the members whose
// propertyvalue is the given property value) and a range around it, matched against the tree in the store.
package kd.fi.bcm.business.permission.cache;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.RangeEnum;

public class MembRangeItem {

    private final String entity;
    private final Long id;
    public final String number;
    private final RangeEnum range;
    private final boolean isCustom;
    private final Long modelId;

    public MembRangeItem(String entity, Long id, String number, RangeEnum range, boolean isCustom, Long modelId) {
        this.entity = entity;
        this.id = id;
        this.number = number;
        this.range = range;
        this.isCustom = isCustom;
        this.modelId = modelId;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /** Gives each member in the range, as an item of range SELF; a member not found gives none. */
    public void matchItems(Consumer<MembRangeItem> consumer) {
        List<IDNumberTreeNode> members = !isCustom ? List.of(MemberReader.findMemberById(modelId, entity, id))
                : DataStore.find(entity, new QFilter("propertyvalue", "=", id).and("model", "=", modelId).toArray()).stream()
                        .map(r -> new IDNumberTreeNode(r, entity)).collect(Collectors.toList());
        int value = range.getValue();
        for (IDNumberTreeNode member : members) {
            if (member == IDNumberTreeNode.NotFoundTreeNode)
                continue;
            if (value == 10 || value == 30 || value == 50)
                accept(member, consumer);
            if (value != 10)
                member.getChildren().forEach(c -> walk(c, value, consumer));
        }
    }

    private void walk(IDNumberTreeNode member, int value, Consumer<MembRangeItem> consumer) {
        accept(member, consumer);
        if (value >= 40)
            member.getChildren().forEach(c -> walk(c, value, consumer));
    }

    private void accept(IDNumberTreeNode member, Consumer<MembRangeItem> consumer) {
        consumer.accept(new MembRangeItem(entity, member.getId(), member.getNumber(), RangeEnum.SELF, isCustom, modelId));
    }
}
