// Stand-in for the BCM product's member range queries: the numbers of the members a range of a member covers.
// Range: 10 the member, 20 its children, 30 the member and its children, 40 its descendants,
// 50 the member and its descendants.
package kd.fi.bcm.business.serviceHelper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.enums.DetailTypeEnum;
import kd.fi.bcm.common.util.LongUtil;

public class QueryMemberDetailsHelper {

    public static Set<String> queryMemberNumbersByRange(String entity, Long memberId, String number, int range, String modelId,
                                                        DetailTypeEnum detailType) {
        Long model = LongUtil.toLong(modelId);
        List<DynamicObject> rows = DataStore.find(entity, new QFilter("model", "=", model).and("id", "=", memberId).toArray());
        if (rows.isEmpty())
            rows = DataStore.find(entity, new QFilter("model", "=", model).and("number", "=", number).toArray());
        Set<String> numbers = new LinkedHashSet<>();
        if (rows.isEmpty())
            return numbers;
        if (range == 10 || range == 30 || range == 50)
            numbers.add(rows.get(0).getString("number"));
        addChildren(entity, model, rows.get(0).getLong("id"), range == 10 ? 0 : range <= 30 ? 1 : Integer.MAX_VALUE, numbers);
        return numbers;
    }

    private static void addChildren(String entity, Long model, long parentId, int depth, Set<String> numbers) {
        if (depth <= 0)
            return;
        for (DynamicObject child : DataStore.find(entity, new QFilter("model", "=", model).and("parent", "=", parentId).toArray())) {
            numbers.add(child.getString("number"));
            addChildren(entity, model, child.getLong("id"), depth - 1, numbers);
        }
    }
}
