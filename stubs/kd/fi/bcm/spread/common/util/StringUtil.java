// Stand-in for the BCM product's spread string helper.
package kd.fi.bcm.spread.common.util;

public class StringUtil {

    public static boolean isEmptyString(String s) {
        return s == null || s.trim().isEmpty();
    }
}
