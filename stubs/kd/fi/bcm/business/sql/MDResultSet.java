// Stand-in for the BCM product's OLAP result set.
package kd.fi.bcm.business.sql;

public class MDResultSet {

    private final MDResultSetMetaData metaData;
    private final Row[] rows;

    public MDResultSet(MDResultSetMetaData metaData, Row[] rows) {
        this.metaData = metaData;
        this.rows = rows;
    }

    public MDResultSetMetaData getMetaData() {
        return metaData;
    }

    public Row[] getRows() {
        return rows;
    }

    private int current = -1;

    public boolean next() {
        return ++current < rows.length;
    }

    public Row getRow() {
        return current < rows.length ? rows[current] : null;
    }
}
