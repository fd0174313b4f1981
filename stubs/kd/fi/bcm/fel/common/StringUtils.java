// Stand-in for the BCM product's formula-engine string helper.
package kd.fi.bcm.fel.common;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
