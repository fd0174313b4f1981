// Stand-in for the hosting platform's serializer, on fastjson and Base64.
package kd.bos.dataentity.serialization;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    public static String serializeToBase64(Object value) {
        return Base64.getEncoder().encodeToString(JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
    }
}
