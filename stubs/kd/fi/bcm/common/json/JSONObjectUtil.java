// Stand-in for the BCM product's JSON helper.
package kd.fi.bcm.common.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class JSONObjectUtil {

    /** The object with its keys in the text's order; null for empty text. */
    public static JSONObject parseObjectOrder(String text) {
        return text == null || text.trim().isEmpty() ? null : JSON.parseObject(text, Feature.OrderedField);
    }
}
