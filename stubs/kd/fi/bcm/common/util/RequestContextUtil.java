// Stand-in for the BCM product's context helper: switches the current user.
package kd.fi.bcm.common.util;

import kd.bos.context.RequestContext;

public class RequestContextUtil {

    public static void resetContext(String userId) {
        RequestContext.get().setUserId(userId);
    }
}
