// Stand-in for the hosting platform's JSON helpers, on fastjson.
package kd.bos.util;

import java.io.IOException;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JSONUtils {

    /** Map keys are written as JSON strings, numbers too. */
    public static String toString(Object value) throws IOException {
        return JSON.toJSONString(value, SerializerFeature.WriteNonStringKeyAsString);
    }

    public static <T> T cast(String json, Class<T> type) throws IOException {
        return JSON.parseObject(json, type);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> cast(String json, Class<?> listType, Class<T> elementType) throws IOException {
        return JSON.parseArray(json, elementType);
    }
}
