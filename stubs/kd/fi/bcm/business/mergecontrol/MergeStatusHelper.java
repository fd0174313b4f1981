// Stand-in for the BCM product's consolidation status helper: reads and writes an org's
// bcm_mergecontrolentity row (model, scenario, year, period, org).
package kd.fi.bcm.business.mergecontrol;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.allinone.model.McStatus;

public class MergeStatusHelper {

    public static McStatus getMcStatus(long modelId, long sceneId, long yearId, long periodId, long orgId) {
        return McStatus.getMcStatus(modelId, orgId, sceneId, yearId, periodId);
    }

    /** The org's row, or null when it has none. */
    public static DynamicObject getControl(long modelId, long sceneId, long yearId, long periodId, long orgId) {
        return BusinessDataServiceHelper.loadSingleFromCache("bcm_mergecontrolentity", new QFilter("model", "=", modelId)
                .and("scenario", "=", sceneId).and("year", "=", yearId).and("period", "=", periodId).and("org", "=", orgId).toArray());
    }

    /** Sets a field of the org's row, making the row when it has none. */
    public static void setControl(long modelId, long sceneId, long yearId, long periodId, long orgId, String field, Object value) {
        DynamicObject row = getControl(modelId, sceneId, yearId, periodId, orgId);
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject("bcm_mergecontrolentity");
            row.set("model", modelId);
            row.set("scenario", sceneId);
            row.set("year", yearId);
            row.set("period", periodId);
            row.set("org", orgId);
        }
        row.set(field, value);
        DataStore.save(row);
    }
}
