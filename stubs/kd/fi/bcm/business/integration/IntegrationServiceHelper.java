// Stand-in for the BCM product's integration service. execute is the integration query over the cube's fact
// rows (bcm_cubedata: model, a field per dimension holding the member number, FMONEY): "model" (shownumber)
// and each other key naming a dimension (a number or a list) filter; adapter IERP2EASCSL sums FMONEY by
// Entity and Account, else the rows come as they are. writeLog keeps the log's entries as a bcm_integratelog row.
package kd.fi.bcm.business.integration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.integration.AdapterEnum;

public class IntegrationServiceHelper {

    public static Object execute(Map<String, Object> param) {
        Long modelId = MemberReader.findModelIdByShowNum(String.valueOf(param.get("model")));
        QFilter filter = new QFilter("model", "=", modelId);
        param.forEach((key, value) -> {
            if (!MemberReader.getDimensionIdByNum(modelId, key).equals(0L))
                filter.and(key, "in", value instanceof Collection ? value : List.of(value));
        });
        boolean eas = AdapterEnum.IERP2EASCSL.name().equals(String.valueOf(param.get("adapter")));
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (DynamicObject fact : DataStore.find("bcm_cubedata", filter.toArray())) {
            String key = eas ? fact.getString("Entity") + "|" + fact.getString("Account") : String.valueOf(fact.getPkValue());
            fact.getValues().remove("model");
            fact.getValues().remove("id");
            if (!eas) {
                rows.put(key, fact.getValues());
                continue;
            }
            Map<String, Object> row = rows.computeIfAbsent(key, k -> new LinkedHashMap<>());
            row.put("Entity", fact.getString("Entity"));
            row.put("Account", fact.getString("Account"));
            row.merge("FMONEY", fact.getBigDecimal("FMONEY"), (x, y) -> ((BigDecimal) x).add((BigDecimal) y));
        }
        return new ArrayList<>(rows.values());
    }

    public static void writeLog(Map<String, Object> param) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bcm_integratelog");
        param.forEach(row::set);
        row.set("creator", RequestContext.get().getCurrUserId());
        row.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {row});
        LogFactory.getLog(IntegrationServiceHelper.class).warn("integration log: " + row.getValues());
    }
}
