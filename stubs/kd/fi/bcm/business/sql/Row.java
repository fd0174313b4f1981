// Stand-in for the BCM product's OLAP result row: the selected members, then the measures.
package kd.fi.bcm.business.sql;

import java.util.List;

public class Row {

    private final List<Object> values;

    public Row(List<Object> values) {
        this.values = values;
    }

    public Object getValue(int index) {
        return values.get(index);
    }
}
