// Stand-in for the BCM product's OLAP query builder: the cube (model number), the dimensions to group by,
// the measures to sum and the members each dimension is filtered to.
package kd.fi.bcm.business.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SQLBuilder {

    public final String catalog;
    public final List<String> selectFields = new ArrayList<>();
    public final List<String> measures = new ArrayList<>();
    public final Map<String, List<String>> filters = new LinkedHashMap<>();
    public int top;
    public boolean excludeNullData;
    public boolean excludeDynaData;

    public SQLBuilder(String catalog) {
        this.catalog = catalog;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void addMeasures(String measure) {
        measures.add(measure);
    }

    public String[] getMeasures() {
        return measures.toArray(new String[0]);
    }

    public void addSelectField(String field) {
        selectFields.add(field);
    }

    public void addFilter(String dimension, String... members) {
        filters.put(dimension, Arrays.asList(members));
    }

    public void setExcludeNullData(boolean excludeNullData) {
        this.excludeNullData = excludeNullData;
    }

    public void setExcludeDynaData(boolean excludeDynaData) {
        this.excludeDynaData = excludeDynaData;
    }

    public void addMeasures(String[] measures) {
        this.measures.addAll(Arrays.asList(measures));
    }

    public void addSelectField(String[] fields) {
        selectFields.addAll(Arrays.asList(fields));
    }
}
