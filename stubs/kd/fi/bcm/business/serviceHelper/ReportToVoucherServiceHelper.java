// Stand-in for the BCM product's report-to-voucher query: the model's reports (bcm_reportentity) for the
// general-ledger orgs (mapped through bcm_membermapentity), year, period and scenario asked for.
// Request: {"model": number, "orgs": [numbers], "year": "2024", "period": "5" or "M_M05", "scene": number};
// all but model may be left out. Answer: {"success": true, "data": [report...]} or {"success": false, "message": ...}.
package kd.fi.bcm.business.serviceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.spread.util.DataCollectUtils;

public class ReportToVoucherServiceHelper {

    private static final String FIELDS = "entity.number, template.number, scene.number, fyear.number, period.number, currency.number, reportstatus";

    public static String query(String json) {
        JSONObject request = JSON.parseObject(json);
        JSONObject answer = new JSONObject(true);
        Long modelId = MemberReader.findModelIdByNum(request.getString("model"));
        if (modelId == 0L) {
            answer.put("success", false);
            answer.put("message", "model not found: " + request.getString("model"));
            return answer.toJSONString();
        }
        QFilter filter = new QFilter("model", "=", modelId);
        JSONArray orgs = request.getJSONArray("orgs");
        if (orgs != null) {
            List<String> glOrgs = orgs.toJavaList(String.class);
            Map<String, String> mapped = DataCollectUtils.getGlMemMapByNum(modelId, glOrgs, "Entity");
            List<String> orgNumbers = new ArrayList<>();
            glOrgs.forEach(org -> orgNumbers.add(mapped.getOrDefault(org, org)));
            filter.and("entity.number", "in", orgNumbers);
        }
        if (request.getString("year") != null)
            filter.and("fyear.number", "=", "FY" + request.getString("year"));
        String period = request.getString("period");
        if (period != null)
            filter.and("period.number", "=", period.startsWith("M_M") ? period : period.length() == 1 ? "M_M0" + period : "M_M" + period);
        if (request.getString("scene") != null)
            filter.and("scene.number", "=", request.getString("scene"));
        JSONArray data = new JSONArray();
        for (DynamicObject report : QueryServiceHelper.query("bcm_reportentity", FIELDS, filter.toArray())) {
            JSONObject row = new JSONObject(true);
            for (String field : FIELDS.split(",\\s*"))
                row.put(field.replace(".number", ""), report.getString(field));
            data.add(row);
        }
        answer.put("success", true);
        answer.put("data", data);
        return JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue);
    }
}
