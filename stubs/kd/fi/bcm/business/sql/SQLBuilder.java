// Stand-in for the BCM product's OLAP query builder: the cube (model number), measures, selected dimensions and
// member filters of a query that OlapServiceHelper runs over the fact rows.
package kd.fi.bcm.business.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SQLBuilder {

    private final String cube;
    private final List<String> measures = new ArrayList<>();
    private final List<String> selectFields = new ArrayList<>();
    private final Map<String, List<String>> filters = new LinkedHashMap<>();

    public SQLBuilder(String cube) {
        this.cube = cube;
    }

    public void addMeasures(String... measures) {
        this.measures.addAll(Arrays.asList(measures));
    }

    public void addSelectField(String... fields) {
        selectFields.addAll(Arrays.asList(fields));
    }

    public void addFilter(String dimension, String... members) {
        filters.put(dimension, Arrays.asList(members));
    }

    public String getCube() {
        return cube;
    }

    public String[] getMeasures() {
        return measures.toArray(new String[0]);
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    public Map<String, List<String>> getFilters() {
        return filters;
    }
}
