// Stand-in for the BCM product's consolidation status of an org in a scenario, year and period, read from
// bcm_mergecontrolentity (model, org, scenario, year, period, flowstatus: C submitted, D archived).
package kd.fi.bcm.business.allinone.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class McStatus {

    private static final String FIELDS = "org, scenario, year, period, flowstatus";

    private final String key;
    private final Flow flow;

    private McStatus(DynamicObject row) {
        this.key = String.join("_", row.getString("scenario"), row.getString("year"), row.getString("period"), row.getString("org"));
        this.flow = new Flow(row.getString("flowstatus"));
    }

    public static McStatus getMcStatus(long modelId, long orgId, long scenarioId, long yearId, long periodId) {
        QFilter filter = new QFilter("model", "=", modelId).and("org", "=", orgId).and("scenario", "=", scenarioId)
                .and("year", "=", yearId).and("period", "=", periodId);
        DynamicObject row = QueryServiceHelper.queryOne("bcm_mergecontrolentity", FIELDS, filter.toArray());
        if (row == null) {
            row = new DynamicObject();
            row.set("org", orgId);
            row.set("scenario", scenarioId);
            row.set("year", yearId);
            row.set("period", periodId);
        }
        return new McStatus(row);
    }

    /** Key "scenario_year_period_org" (ids) -> status, for each status row of the given members. */
    public static Map<String, McStatus> batchGetMcStatus4Periods(long modelId, Collection<Long> orgIds, Collection<Long> scenarioIds,
                                                                 Collection<Long> yearIds, Collection<Long> periodIds) {
        QFilter filter = new QFilter("model", "=", modelId).and("org", "in", orgIds).and("scenario", "in", scenarioIds)
                .and("year", "in", yearIds).and("period", "in", periodIds);
        Map<String, McStatus> result = new LinkedHashMap<>();
        QueryServiceHelper.query("bcm_mergecontrolentity", FIELDS, filter.toArray()).forEach(row -> {
            McStatus status = new McStatus(row);
            result.put(status.key, status);
        });
        return result;
    }

    public Flow getFlow() {
        return flow;
    }

    @Override
    public String toString() {
        return key + ":" + flow.status;
    }

    public static class Flow {

        private final String status;

        Flow(String status) {
            this.status = status;
        }

        /** Submitted (C) or archived (D). */
        public boolean isSubmit() {
            return "C".equals(status) || "D".equals(status);
        }
    }
}
