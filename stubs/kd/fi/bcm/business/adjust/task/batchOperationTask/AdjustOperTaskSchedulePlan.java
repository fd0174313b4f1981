// Stand-in for the BCM product's carry-forward task: entries marked to continue (continuetype "period" or "year")
// are carried to the next period of the year, or to the same period of the next year.
package kd.fi.bcm.business.adjust.task.batchOperationTask;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.adjust.operation.AdjRecordLog;
import kd.fi.bcm.business.adjust.operation.AdjustCopyOperation;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.common.enums.adjust.AdjustOperTypeEnum;

public class AdjustOperTaskSchedulePlan {

    public static AdjRecordLog dispatchContinueTaskSync(AdjustOperationContext ctx, AdjustOperTypeEnum type, Set<Long> orgScope, Map<String, Object> userDefineParam) {
        boolean byPeriod = type == AdjustOperTypeEnum.PERIODCONTINUEOPERATION;
        String field = byPeriod ? "period" : "year";
        QFilter filter = ctx.entryFilter().and("continuetype", "=", field);
        if (orgScope != null)
            filter.and("entity", "in", orgScope);
        List<DynamicObject> bills = DataStore.find("bcm_rptadjust", filter.toArray());
        Long next = nextMember(ctx.getModelId(), byPeriod ? "bcm_periodmembertree" : "bcm_fymembertree", byPeriod ? ctx.getPeriodId() : ctx.getYearId());
        AdjRecordLog log = new AdjRecordLog();
        log.setCount(bills.size());
        for (DynamicObject bill : bills) {
            if (next == null) {
                log.fail(bill.getLong("id"), ResManager.loadKDString("没有可结转到的下一期间或财年。", "AdjustOperTaskSchedulePlan_0", "fi-bcm-business"));
            } else if (DataStore.find("bcm_rptadjust", new QFilter("sourceid", "=", bill.getLong("id")).and(field, "=", next).toArray()).size() > 0) {
                log.fail(bill.getLong("id"), String.format(ResManager.loadKDString("调整分录%s已结转。", "AdjustOperTaskSchedulePlan_1", "fi-bcm-business"), bill.getString("number")));
            } else {
                DynamicObject carried = AdjustCopyOperation.copyOf(bill);
                carried.set(field, next);
                DataStore.save(carried);
                log.success(bill.getLong("id"));
            }
        }
        return log;
    }

    /** The member after the given one among its siblings, in number order. */
    private static Long nextMember(Long modelId, String entity, Long memberId) {
        List<DynamicObject> current = DataStore.find(entity, new QFilter("id", "=", memberId).toArray());
        if (current.isEmpty())
            return null;
        String number = current.get(0).getString("number");
        long parent = current.get(0).getLong("parent");
        return DataStore.find(entity, new QFilter("model", "=", modelId).toArray()).stream()
                .filter(m -> m.getLong("parent") == parent && m.getString("number").compareTo(number) > 0)
                .min(Comparator.comparing(m -> m.getString("number"))).map(m -> m.getLong("id")).orElse(null);
    }
}
