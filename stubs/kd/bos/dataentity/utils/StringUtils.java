// Stand-in for the hosting platform's string helpers of this package: the same as kd.bos.util.StringUtils.
package kd.bos.dataentity.utils;

public class StringUtils extends kd.bos.util.StringUtils {
}
