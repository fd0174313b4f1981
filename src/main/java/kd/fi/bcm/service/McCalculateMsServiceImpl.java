/*
 * Parses the parameter string into an execution context, runs McCalculateExecuteService on it, and
 * returns the text gathered by that service's log collector.
 */
package kd.fi.bcm.service;

import kd.fi.bcm.business.allinone.model.ExecuteContext;
import kd.fi.bcm.business.allinone.service.mc.McCalculateExecuteService;

public class McCalculateMsServiceImpl implements McCalculateMsService {
    @Override
    public String mcCalculate(String param) {
        ExecuteContext ctx = ExecuteContext.cast2Self(param);

        McCalculateExecuteService mc = new McCalculateExecuteService();

        mc.executeService(ctx);

        return mc.logCollector.toString();
    }
}
