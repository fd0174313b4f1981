// Stand-in for the BCM product's consolidation control: an org's quote (version) lock is the
// quotelock flag of its bcm_mergecontrolentity row.
package kd.fi.bcm.business.mergecontrol;

import kd.bos.dataentity.entity.DynamicObject;

public class MergeControlHelper {

    public static boolean isQuoteLocked(long modelId, long sceneId, long yearId, long periodId, long orgId) {
        DynamicObject row = MergeStatusHelper.getControl(modelId, sceneId, yearId, periodId, orgId);
        return row != null && row.getBoolean("quotelock");
    }
}
