// Stand-in for the BCM product's adjustment helper: permission check and error text.
package kd.fi.bcm.business.adjust;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.permission.BcmFunPermissionHelper;

public class AdjustmentServiceHelper {

    public static void checkPermission(long modelId, String entityNum, String permItemId) {
        if (!BcmFunPermissionHelper.hasPerm(RequestContext.get().getCurrUserId(), modelId, entityNum, permItemId))
            throw new KDBizException(ResManager.loadKDString("没有该操作的权限。", "AdjustmentServiceHelper_0", "fi-bcm-business"));
    }

    public static String toString_Adj(Throwable t) {
        return t.getMessage() == null ? t.toString() : t.getMessage();
    }
}
