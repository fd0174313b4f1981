// Stand-in for the BCM product's collection helper: runs, under a mark, every org-scheme pair whose last
// bcm_schedule_statuslog row for that period is absent or in the target statuses (so not running).
package kd.fi.bcm.business.integrationnew.servicehelper;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.integrationnew.service.IntegrateDispatcher2;
import kd.fi.bcm.business.integrationnew.service.IntegrateEntity;
import kd.fi.bcm.common.cache.MemberReader;

public class IntegrateServiceHelper {

    public static boolean doCollect(boolean isAll, Long mark, Long modelId, List<Long> orgIds, Long scenarioId, Long yearId, Long periodId,
            List<Long> schemeIds, Set<String> tarCollectStatus) {
        IntegrateEntity entity = new IntegrateEntity();
        entity.setModel(modelId, MemberReader.findModelNumberById(modelId));
        entity.setScene(scenarioId, MemberReader.findScenaMemberById(modelId, scenarioId).getNumber());
        entity.setYear(yearId, MemberReader.findFyMemberById(modelId, yearId).getNumber());
        entity.setPeriod(periodId, MemberReader.findPeriodMemberById(modelId, periodId).getNumber());
        boolean any = false;
        for (DynamicObject scheme : QueryServiceHelper.query("bcm_isscheme", "id,number", new QFilter("id", "in", schemeIds).toArray())) {
            for (Long orgId : orgIds) {
                DynamicObjectCollection last = QueryServiceHelper.query("bcm_schedule_statuslog", "status",
                        new QFilter("integrateexeclog.org", "=", orgId).and("integrateexeclog.scheme", "=", scheme.getLong("id"))
                                .and("integrateexeclog.scenario", "=", scenarioId).and("integrateexeclog.year", "=", yearId)
                                .and("integrateexeclog.period", "=", periodId).toArray());
                if (!last.isEmpty() && !tarCollectStatus.contains(last.get(last.size() - 1).getString("status")))
                    continue;
                entity.addOrgSchemePair(orgId, MemberReader.findEntityMemberById(modelId, orgId).getNumber(), scheme.getLong("id"), scheme.getString("number"));
                any = true;
            }
        }
        if (any)
            IntegrateDispatcher2.dispatch(entity, mark);
        return any;
    }
}
