// Stand-in for the BCM product's DI integration helper: the operation permission is a function permission.
package kd.fi.bcm.business.integration.di.servicehelper;

import kd.bos.context.RequestContext;
import kd.fi.bcm.business.permission.BcmFunPermissionHelper;

public class DIIntegrateServiceHelper {

    public static boolean checkOpPermission(Long modelId, String entityNum, String permItemId) {
        return BcmFunPermissionHelper.hasPerm(RequestContext.get().getCurrUserId(), modelId, entityNum, permItemId);
    }
}
