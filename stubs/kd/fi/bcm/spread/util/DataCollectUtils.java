// Stand-in for the BCM product's data collection helper: the mapping of general-ledger member numbers
// to the model's member numbers, read from bcm_membermapentity (asstmember -> bcmmember).
package kd.fi.bcm.spread.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;

public class DataCollectUtils {

    public static Map<String, String> getGlMemMapByNum(Long modelId, List<String> glNumbers, String dimNum) {
        QFilter filter = new QFilter("model", "=", modelId).and("bcmdim", "=", MemberReader.getDimensionIdByNum(modelId, dimNum))
                .and("asstmember", "in", glNumbers);
        Map<String, String> result = new HashMap<>();
        QueryServiceHelper.query("bcm_membermapentity", "asstmember, bcmmember", filter.toArray())
                .forEach(row -> result.put(row.getString("asstmember"), row.getString("bcmmember")));
        return result;
    }
}
