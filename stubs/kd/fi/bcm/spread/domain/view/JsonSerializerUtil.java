// Stand-in for the BCM product's spread serializer: a spread is stored as the JSON of SpreadManager.
package kd.fi.bcm.spread.domain.view;

import com.alibaba.fastjson.JSON;

public class JsonSerializerUtil {

    public static SpreadManager toSpreadManager(String json) {
        return JSON.parseObject(json, SpreadManager.class);
    }
}
