// Stand-in for the BCM product's OLAP result row: member numbers of the grouped dimensions and measure sums.
package kd.fi.bcm.business.sql;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    public Object getOriginalValue(String name) {
        return values.get(name);
    }

    /** The value at a position: the selected dimensions, then the measures. */
    public Object getValue(int index) {
        return new java.util.ArrayList<>(values.values()).get(index);
    }
}
