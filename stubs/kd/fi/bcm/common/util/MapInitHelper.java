// Stand-in for the BCM product's map literal helper.
package kd.fi.bcm.common.util;

import java.util.HashMap;
import java.util.Map;

public class MapInitHelper {

    /** Keys and values in turn. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> ofMap(Object... keysAndValues) {
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            map.put((K) keysAndValues[i], (V) keysAndValues[i + 1]);
        return map;
    }
}
