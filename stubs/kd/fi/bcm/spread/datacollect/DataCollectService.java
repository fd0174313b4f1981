// Stand-in for the BCM product's report data collection: for each org and template of the context it sums the
// cube's FMONEY (bcm_cubedata rows of the model, Entity, Scenario, Year, Period) for each of the template's
// accounts and writes the report (bcm_reportentity: model, entity, template, scene, fyear, period, reportstatus A,
// collectdata: [{account, amount}]), replacing the report's earlier collection only when reCollect is set.
package kd.fi.bcm.spread.datacollect;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.common.cache.MemberReader;

public class DataCollectService {

    private final DCContext ctx;

    public DataCollectService(DCContext ctx) {
        this.ctx = ctx;
    }

    private static DynamicObject ref(long id, String number) {
        DynamicObject ref = new DynamicObject();
        ref.set("id", id);
        ref.set("number", number);
        return ref;
    }

    private static DynamicObject ref(SimpleItem item) {
        return ref(item.id, item.number);
    }

    public void excute() {
        List<Long> orgIds = new ArrayList<>(ctx.org2Templates.keySet());
        if (ctx.sort)
            orgIds.sort(null);
        for (Long orgId : orgIds) {
            String orgNumber = MemberReader.findEntityMemberById(ctx.model.id, orgId).getNumber();
            for (Long templateId : ctx.org2Templates.get(orgId)) {
                DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId, "bcm_templateentity");
                QFilter key = new QFilter("model", "=", ctx.model.id).and("entity", "=", orgId).and("template", "=", templateId)
                        .and("scene", "=", ctx.scenario.id).and("fyear", "=", ctx.year.id).and("period", "=", ctx.period.id);
                if (!ctx.reCollect && !DataStore.find("bcm_reportentity", key.toArray()).isEmpty())
                    continue;
                DataStore.delete("bcm_reportentity", key.toArray());
                DynamicObject report = BusinessDataServiceHelper.newDynamicObject("bcm_reportentity");
                report.set("model", ctx.model.id);
                report.set("entity", ref(orgId, orgNumber));
                report.set("template", ref(templateId, template.getString("number")));
                report.set("scene", ref(ctx.scenario));
                report.set("fyear", ref(ctx.year));
                report.set("period", ref(ctx.period));
                report.set("reportstatus", "A");
                DynamicObjectCollection data = report.getDynamicObjectCollection("collectdata");
                List<String> said = new ArrayList<>();
                Object accounts = template.get("accounts");
                for (Object account : accounts instanceof List ? (List<?>) accounts : List.of()) {
                    BigDecimal amount = DataStore.find("bcm_cubedata", new QFilter("model", "=", ctx.model.id).and("Entity", "=", orgNumber)
                            .and("Account", "=", account).and("Scenario", "=", ctx.scenario.number).and("Year", "=", ctx.year.number)
                            .and("Period", "=", ctx.period.number).toArray()).stream().map(f -> f.getBigDecimal("FMONEY")).reduce(BigDecimal.ZERO, BigDecimal::add);
                    DynamicObject cell = new DynamicObject();
                    cell.set("account", account);
                    cell.set("amount", amount);
                    data.add(cell);
                    said.add(account + "=" + amount);
                }
                SaveServiceHelper.save(new DynamicObject[] {report});
                LogFactory.getLog(DataCollectService.class).warn("collected " + template.getString("number") + " for " + orgNumber + ": " + said);
            }
        }
    }
}
