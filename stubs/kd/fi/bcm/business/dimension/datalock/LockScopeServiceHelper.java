// Stand-in for the BCM product's staged locks: a bcm_lockscope row marked archived locks a scenario/year/period.
package kd.fi.bcm.business.dimension.datalock;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class LockScopeServiceHelper {

    public static boolean isExistArchiving(Long modelId, String sceneNum, String yearNum, String periodNum) {
        return QueryServiceHelper.exists("bcm_lockscope", new QFilter("model", "=", modelId).and("scenario", "=", sceneNum)
                .and("year", "=", yearNum).and("period", "=", periodNum).and("archived", "=", true).toArray());
    }
}
