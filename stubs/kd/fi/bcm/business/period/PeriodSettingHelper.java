// Stand-in for the BCM product's period settings: bcm_periodsetting rows (model, org, scenario, year,
// period, datastatus, ...) open a status of an org's period; no row means not opened.
package kd.fi.bcm.business.period;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PeriodSettingHelper {

    public static boolean checkPeriodStatus(long modelId, String orgNum, long sceneId, long yearId, long periodId, String status) {
        return QueryServiceHelper.exists("bcm_periodsetting", new QFilter("model", "=", modelId).and("org.number", "=", orgNum)
                .and("scenario", "=", sceneId).and("year", "=", yearId).and("period", "=", periodId).and(status, "=", true).toArray());
    }
}
