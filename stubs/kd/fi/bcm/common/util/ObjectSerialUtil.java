// Stand-in for the BCM product's JSON serializer, on fastjson.
package kd.fi.bcm.common.util;

import com.alibaba.fastjson.JSON;

public class ObjectSerialUtil {

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String json, Class<?> type) {
        return (T) JSON.parseObject(json, type);
    }

    public static String toJson(Object value) {
        return JSON.toJSONString(value);
    }
}
