// Stand-in for the BCM product's report data query: model (show number), templates, orgs, the scenario,
// year, period and currency, and members of other dimensions.
package kd.fi.bcm.formplugin.report.querydata;

import java.util.List;
import java.util.Map;

public class ReportRowDataQueryParam {

    public String modelNum;
    public String sceneNum;
    public String year;
    public String period;
    public String currency;
    public List<String> orgs;
    public List<String> tmps;
    public Map<String, String> dim2Mems;

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public void setSceneNum(String sceneNum) {
        this.sceneNum = sceneNum;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrgs(List<String> orgs) {
        this.orgs = orgs;
    }

    public void setTmps(List<String> tmps) {
        this.tmps = tmps;
    }

    public void setDim2Mems(Map<String, String> dim2Mems) {
        this.dim2Mems = dim2Mems;
    }
}
