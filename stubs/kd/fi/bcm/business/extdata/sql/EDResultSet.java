// Stand-in for the BCM product's extended-model result set: columns and rows of values by column name.
package kd.fi.bcm.business.extdata.sql;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class EDResultSet {

    private final List<EDColumn> colMetaDatas;
    private final EDRow[] rows;

    public EDResultSet(List<EDColumn> colMetaDatas, List<Map<String, Object>> rows) {
        this.colMetaDatas = colMetaDatas;
        this.rows = rows.stream().map(EDRow::new).toArray(EDRow[]::new);
    }

    public EDRow[] getRows() {
        return rows;
    }

    public List<EDColumn> getColMetaDatas() {
        return colMetaDatas;
    }

    public void iteratorRows(Consumer<EDRow> consumer) {
        for (EDRow row : rows)
            consumer.accept(row);
    }

    public class EDRow {

        private final Map<String, Object> values;

        EDRow(Map<String, Object> values) {
            this.values = values;
        }

        public EDResultSet getMetaData() {
            return EDResultSet.this;
        }

        public String getString(String name) {
            Object value = values.get(name);
            return value == null ? null : value.toString();
        }
    }
}
