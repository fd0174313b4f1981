// Stand-in for the BCM product's request to generate investment papers: period ids, org ids, template numbers.
package kd.fi.bcm.business.invest.api.dto;

import java.util.Set;

public class InvGenerateInvestDTO {

    public Long modelId;
    public Long scenarioId;
    public Long yearId;
    public Long periodId;
    public Set<Long> orgNodes;
    public Set<String> templationSet;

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

    public Set<Long> getOrgNodes() {
        return orgNodes;
    }

    public Set<String> getTemplationSet() {
        return templationSet;
    }
}
