// Stand-in for the BCM product's member order cache: when a dimension's members differ from its rows in
// bcm_memberorder, rewrites those rows (model, membertype, number, dseq) in the order of the member rows.
package kd.fi.bcm.business.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimEntityNumEnum;

public class DimMemberSortUtil {

    /** memberIds: the changed members (null: any member of the dimension). */
    public static void compareTimeOfChangeAndRefresh(Long modelId, Set<Long> memberIds, Long dimensionId) {
        DynamicObject dimension = MemberReader.getDimensionDynById(dimensionId);
        if (dimension == null)
            return;
        String entity = DimEntityNumEnum.getEntieyNumByNumber(dimension.getString("number"));
        String memberType = entity == null ? dimension.getString("membermodel") : entity;
        List<String> members = DataStore.find(memberType, new QFilter("model", "=", modelId).toArray()).stream()
                .map(m -> m.getString("number")).collect(Collectors.toList());
        QFilter orderFilter = new QFilter("model", "=", modelId).and("membertype", "=", memberType);
        List<String> ordered = DataStore.find("bcm_memberorder", orderFilter.toArray()).stream()
                .sorted((a, b) -> Long.compare(a.getLong("dseq"), b.getLong("dseq")))
                .map(o -> o.getString("number")).collect(Collectors.toList());
        if (ordered.equals(members))
            return;
        DataStore.delete("bcm_memberorder", orderFilter.toArray());
        for (int i = 0; i < members.size(); i++) {
            DynamicObject order = BusinessDataServiceHelper.newDynamicObject("bcm_memberorder");
            order.set("model", modelId);
            order.set("membertype", memberType);
            order.set("number", members.get(i));
            order.set("dseq", i + 1);
            DataStore.save(order);
        }
    }
}
