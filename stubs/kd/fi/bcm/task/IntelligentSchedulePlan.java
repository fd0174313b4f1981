// Stand-in for the BCM product's intelligent schedule plan: a bcm_intelschedule row (model, number, isenable,
// scenario, year, period, entryentity: [{org, scheme}]) runs its org-scheme pairs through the integration
// dispatcher under a new mark, and a bcm_intelschedule_log row (plan, mark, appid, user, manual) records the run.
package kd.fi.bcm.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.integrationnew.service.IntegrateDispatcher2;
import kd.fi.bcm.business.integrationnew.service.IntegrateEntity;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.GlobalIdUtil;

public class IntelligentSchedulePlan {

    public void process(Long planId, boolean isManual, Lang lang, Map<String, Object> param) {
        DynamicObject plan = BusinessDataServiceHelper.loadSingle(planId, "bcm_intelschedule");
        Long modelId = plan.getLong("model");
        IntegrateEntity entity = new IntegrateEntity();
        entity.setModel(modelId, MemberReader.findModelNumberById(modelId));
        entity.setScene(plan.getLong("scenario"), MemberReader.findScenaMemberById(modelId, plan.getLong("scenario")).getNumber());
        entity.setYear(plan.getLong("year"), MemberReader.findFyMemberById(modelId, plan.getLong("year")).getNumber());
        entity.setPeriod(plan.getLong("period"), MemberReader.findPeriodMemberById(modelId, plan.getLong("period")).getNumber());
        for (DynamicObject step : plan.getDynamicObjectCollection("entryentity"))
            entity.addOrgSchemePair(step.getLong("org"), MemberReader.findEntityMemberById(modelId, step.getLong("org")).getNumber(),
                    step.getLong("scheme"), BusinessDataServiceHelper.loadSingle(step.getLong("scheme"), "bcm_isscheme").getString("number"));
        long mark = GlobalIdUtil.genGlobalLongId();
        IntegrateDispatcher2.dispatch(entity, mark);
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bcm_intelschedule_log");
        log.set("plan", planId);
        log.set("mark", mark);
        log.set("appid", param.get("appId"));
        log.set("user", RequestContext.get().getCurrUserId());
        log.set("manual", isManual);
        SaveServiceHelper.save(new DynamicObject[] {log});
    }
}
