// Stand-in for the BCM product's push of reports to EAS (loaded by name): the collected reports
// (bcm_reportentity) of the model (shownumber) and the Scenario, Year, Period numbers, of the Entity numbers
// when given, one row per report cell: Entity, template, Account, FMONEY.
package kd.fi.bcm.formplugin.intergration.pusheasrpt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.cache.MemberReader;

public class PushRpt2EasMsServiceHelper {

    public List<Map<String, Object>> query(Map<String, Object> param) {
        QFilter filter = new QFilter("model", "=", MemberReader.findModelIdByShowNum(String.valueOf(param.get("model"))))
                .and("scene.number", "=", param.get("Scenario")).and("fyear.number", "=", param.get("Year")).and("period.number", "=", param.get("Period"));
        Object orgs = param.get("Entity");
        if (orgs != null)
            filter.and("entity.number", "in", orgs instanceof Collection ? orgs : List.of(orgs));
        List<Map<String, Object>> table = new ArrayList<>();
        for (DynamicObject report : DataStore.find("bcm_reportentity", filter.toArray())) {
            for (DynamicObject cell : report.getDynamicObjectCollection("collectdata")) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("Entity", report.getString("entity.number"));
                row.put("template", report.getString("template.number"));
                row.put("Account", cell.getString("account"));
                row.put("FMONEY", cell.getBigDecimal("amount"));
                table.add(row);
            }
        }
        return table;
    }
}
