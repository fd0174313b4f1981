// Stand-in for the BCM product's parameter settings, read from epbs_preset_param:
// a row per parameter number, one entry per model (model 0: the setting that belongs to no model).
package kd.fi.bcm.business.serviceHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ConfigServiceHelper {

    private static String getParam(long modelId, String number) {
        DynamicObject row = QueryServiceHelper.queryOne("epbs_preset_param", "entryentity.params",
                new QFilter("number", "=", number).and("entryentity.model", "=", modelId).toArray());
        return row == null ? null : row.getString("entryentity.params");
    }

    public static JSONObject getJsonParamNoModel(String number) {
        String params = getParam(0L, number);
        return params == null ? null : JSON.parseObject(params);
    }

    public static boolean getBoolParam(long modelId, String number) {
        String params = getParam(modelId, number);
        return "1".equals(params) || "true".equalsIgnoreCase(params);
    }
}
