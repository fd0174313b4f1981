// Stand-in for the BCM product's elimination entries from investment papers: for each line of a paper's data
// ({investee, ratio, equity}) one automatic elimination entry (bcm_rptadjust, source "invest", template) of the org
// in the period: debit the invested org's equity (EQUITY), credit the investment at the ratio (LTEI) and the rest as
// minority interest (MI); the paper's earlier entries are replaced. Gives the number of entries, the templates of the papers that gave entries and an error text.
package kd.fi.bcm.business.invest.sheet;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.Tuple;

public class InvElimSpreadGenerateService {

    public static class Context {
        private final List<DynamicObject> sheets;

        Context(List<DynamicObject> sheets) {
            this.sheets = sheets;
        }

        public List<DynamicObject> getSheets() {
            return sheets;
        }
    }

    private final long[] keys;
    private final Context ctx;

    public InvElimSpreadGenerateService(long modelId, long sceneId, long yearId, long periodId, long orgId, List<DynamicObject> sheets) {
        this.keys = new long[] {modelId, sceneId, yearId, periodId, orgId};
        this.ctx = new Context(sheets);
    }

    public Context getCtx() {
        return ctx;
    }

    public Tuple<Integer, Set<Long>, String> generate() {
        String[] names = {"model", "scenario", "year", "period", "entity"};
        int count = 0;
        Set<Long> templateIds = new HashSet<>();
        for (DynamicObject sheet : ctx.getSheets()) {
            long templateId = sheet.getLong("template.id");
            QFilter filter = new QFilter("source", "=", "invest").and("template", "=", templateId);
            for (int i = 0; i < names.length; i++)
                filter.and(names[i], "=", keys[i]);
            DataStore.delete("bcm_rptadjust", filter.toArray());
            for (Object item : JSON.parseArray(sheet.getString("data") == null ? "[]" : sheet.getString("data"))) {
                JSONObject line = (JSONObject) item;
                BigDecimal ratio = line.getBigDecimal("ratio");
                BigDecimal equity = line.getBigDecimal("equity") == null ? BigDecimal.ZERO : line.getBigDecimal("equity");
                DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("bcm_rptadjust");
                for (int i = 0; i < names.length; i++)
                    bill.set(names[i], keys[i]);
                bill.set("number", "INV-" + templateId + "-" + line.getString("investee"));
                bill.set("status", "A");
                bill.set("isauto", true);
                bill.set("source", "invest");
                bill.set("template", templateId);
                bill.set("investee", line.getString("investee"));
                entry(bill, "EQUITY", equity, BigDecimal.ZERO);
                entry(bill, "LTEI", BigDecimal.ZERO, equity.multiply(ratio));
                entry(bill, "MI", BigDecimal.ZERO, equity.subtract(equity.multiply(ratio)));
                DataStore.save(bill);
                templateIds.add(templateId);
                count++;
            }
        }
        return new Tuple<>(count, templateIds, count == 0 ? "所选底稿没有可生成抵销分录的投资数据。" : null);
    }

    private static void entry(DynamicObject bill, String account, BigDecimal debit, BigDecimal credit) {
        DynamicObject line = new DynamicObject();
        line.set("account", account);
        line.set("debit", debit);
        line.set("credit", credit);
        bill.getDynamicObjectCollection("entryentity").add(line);
    }
}
