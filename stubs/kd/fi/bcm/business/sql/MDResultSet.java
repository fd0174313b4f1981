// Stand-in for the BCM product's OLAP result set: rows read one after another.
package kd.fi.bcm.business.sql;

import java.util.List;

public class MDResultSet {

    private final List<Row> rows;
    private int current = -1;

    public MDResultSet(List<Row> rows) {
        this.rows = rows;
    }

    public boolean next() {
        return ++current < rows.size();
    }

    public Row getRow() {
        return current < rows.size() ? rows.get(current) : null;
    }
}
