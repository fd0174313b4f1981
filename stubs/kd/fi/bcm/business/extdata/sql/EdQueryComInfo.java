// Stand-in for the BCM product's extended-model data query: the model (show number), the extended group and
// model, the dimension and extended fields to give, the members each dimension is filtered to.
package kd.fi.bcm.business.extdata.sql;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class EdQueryComInfo {

    public final String showNumber;
    public final String extGroup;
    public final String dataModel;
    public final Map<String, String[]> dimFilters = new LinkedHashMap<>();
    public boolean needSum;
    public boolean multiOrg;
    public boolean external;
    public Map<String, Object> mulOrgNumMap;
    public String[] extselects = new String[0];
    public String[] dimselects = new String[0];
    public QFilter customFilter;

    public EdQueryComInfo(String showNumber, String extGroup, String dataModel) {
        this.showNumber = showNumber;
        this.extGroup = extGroup;
        this.dataModel = dataModel;
    }

    public void setNeedSum(Boolean needSum) {
        this.needSum = Boolean.TRUE.equals(needSum);
    }

    public void setMultiOrg(Boolean multiOrg) {
        this.multiOrg = Boolean.TRUE.equals(multiOrg);
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public void setMulOrgNumMap(Map<String, Object> mulOrgNumMap) {
        this.mulOrgNumMap = mulOrgNumMap;
    }

    public void setExtselects(String[] extselects) {
        this.extselects = extselects;
    }

    public void setDimselects(String[] dimselects) {
        this.dimselects = dimselects;
    }

    public void addDimFilter(String dimension, String[] members) {
        dimFilters.put(dimension, members);
    }

    public void setCustomFilter(QFilter customFilter) {
        this.customFilter = customFilter;
    }
}
