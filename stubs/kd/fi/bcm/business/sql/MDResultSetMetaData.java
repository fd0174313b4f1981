// Stand-in for the BCM product's OLAP result columns: the grouped dimensions, then the measures.
package kd.fi.bcm.business.sql;

import java.util.List;
import java.util.stream.Collectors;

public class MDResultSetMetaData {

    private final List<Column> metaDatas;

    public MDResultSetMetaData(List<String> names) {
        metaDatas = names.stream().map(Column::new).collect(Collectors.toList());
    }

    public List<Column> getMetaDatas() {
        return metaDatas;
    }

    public static class Column {

        private final String mdName;

        Column(String mdName) {
            this.mdName = mdName;
        }

        public String getMdName() {
            return mdName;
        }
    }
}
