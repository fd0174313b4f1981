// Stand-in for the BCM product's intelligent schedule helper: runs a plan for an application.
package kd.fi.bcm.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class IntelligentScheduleHelper {

    public static void execPlan(Long planId, String appId) {
        Map<String, Object> param = new HashMap<>();
        param.put("appId", appId);
        new IntelligentSchedulePlan().process(planId, false, RequestContext.get().getLang(), param);
    }
}
