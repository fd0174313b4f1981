// Stand-in for the BCM product's OLAP service: a cube's facts are bcm_fact rows (model, one field per dimension
// number holding the member number, measure fields); a query keeps the rows whose members pass the filters and
// sums the measures per combination of the selected dimensions' members.
package kd.fi.bcm.business.serviceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.sql.MDResultSet;
import kd.fi.bcm.business.sql.Row;
import kd.fi.bcm.business.sql.SQLBuilder;
import kd.fi.bcm.common.cache.MemberReader;

public class OlapServiceHelper {

    public static MDResultSet queryData(SQLBuilder sql) {
        QFilter filter = new QFilter("model", "=", MemberReader.findModelIdByNum(sql.getCube()));
        sql.getFilters().forEach((dim, members) -> filter.and(dim, "in", members));
        Map<List<Object>, BigDecimal[]> sums = new LinkedHashMap<>();
        String[] measures = sql.getMeasures();
        DataStore.find("bcm_fact", filter.toArray()).forEach(fact -> {
            List<Object> key = sql.getSelectFields().stream().map(fact::get).collect(Collectors.toList());
            BigDecimal[] sum = sums.computeIfAbsent(key, k -> new BigDecimal[measures.length]);
            for (int i = 0; i < measures.length; i++)
                sum[i] = fact.getBigDecimal(measures[i]).add(sum[i] == null ? BigDecimal.ZERO : sum[i]);
        });
        List<Row> rows = new ArrayList<>();
        sums.forEach((key, sum) -> {
            List<Object> values = new ArrayList<>(key);
            values.addAll(List.of(sum));
            rows.add(new Row(values));
        });
        return new MDResultSet(rows);
    }
}
