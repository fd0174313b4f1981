// Stand-in for the BCM product's adjustment context: model, scenario, year and period of the entries.
package kd.fi.bcm.business.adjust.operation;

import java.util.HashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.fi.bcm.common.cache.MemberReader;

public class AdjustOperationContext {

    private final Long modelId;
    private final Long scenarioId;
    private final Long yearId;
    private final Long periodId;
    private Long cslId;
    private final Map<String, Object> userObjects = new HashMap<>();

    public AdjustOperationContext(Long modelId, Long scenarioId, Long yearId, Long periodId) {
        this.modelId = modelId;
        this.scenarioId = scenarioId;
        this.yearId = yearId;
        this.periodId = periodId;
    }

    public Long getModelId() {
        return modelId;
    }

    public Long getScenarioId() {
        return scenarioId;
    }

    public Long getYearId() {
        return yearId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public String getScenariodNum() {
        return MemberReader.findScenaMemberById(modelId, scenarioId).getNumber();
    }

    public String getFyNum() {
        return MemberReader.findFyMemberById(modelId, yearId).getNumber();
    }

    public String getPeriodNum() {
        return MemberReader.findPeriodMemberById(modelId, periodId).getNumber();
    }

    public void setCslId(Long cslId) {
        this.cslId = cslId;
    }

    public void addUserObject(String key, Object value) {
        userObjects.put(key, value);
    }

    public Object getUserObject(String key) {
        return userObjects.get(key);
    }

    /** The adjusting entries (bcm_rptadjust) of this model, scenario, year and period. */
    public QFilter entryFilter() {
        return new QFilter("model", "=", modelId).and("scenario", "=", scenarioId).and("year", "=", yearId).and("period", "=", periodId);
    }
}
