// Stand-in for the BCM product's debug text helper.
package kd.fi.bcm.common.util;

import java.util.Arrays;

public class ToStringHelper {

    public static String deepToString(Object value) {
        return value instanceof Object[] ? Arrays.deepToString((Object[]) value) : String.valueOf(value);
    }
}
