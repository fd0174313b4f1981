// Stand-in for the BCM product's long conversion helper.
package kd.fi.bcm.common.util;

import java.math.BigDecimal;

public class LongUtil {

    public static Long toLong(Object value) {
        if (value == null || "".equals(value.toString()))
            return 0L;
        if (value instanceof Number)
            return ((Number) value).longValue();
        return new BigDecimal(value.toString().trim()).longValue();
    }
}
