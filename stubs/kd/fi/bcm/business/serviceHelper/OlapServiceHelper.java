// Stand-in for the BCM product's OLAP cube: fact rows of bcm_cubedata (model, one field per dimension holding
// the member number, a field per measure, dyna for dynamically computed data) filtered by the builder's
// members and summed by measure over its selected dimensions.
package kd.fi.bcm.business.serviceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.sql.MDResultSet;
import kd.fi.bcm.business.sql.MDResultSetMetaData;
import kd.fi.bcm.business.sql.Row;
import kd.fi.bcm.business.sql.SQLBuilder;
import kd.fi.bcm.common.cache.MemberReader;

public class OlapServiceHelper {

    public static MDResultSet queryData(SQLBuilder sql) {
        QFilter filter = new QFilter("model", "=", MemberReader.findModelIdByNum(sql.catalog));
        sql.filters.forEach((dim, members) -> filter.and(dim, "in", members));
        if (sql.excludeDynaData)
            filter.and("dyna", "!=", true);
        List<String> fields = sql.selectFields;
        String[] measures = sql.getMeasures();
        Map<List<String>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (DynamicObject fact : DataStore.find("bcm_cubedata", filter.toArray())) {
            List<String> key = new ArrayList<>();
            fields.forEach(f -> key.add(fact.getString(f)));
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 0; i < fields.size(); i++)
                    values.put(fields.get(i), k.get(i));
                return values;
            });
            for (String measure : measures)
                if (fact.get(measure) != null)
                    group.merge(measure, fact.getBigDecimal(measure), (a, b) -> ((BigDecimal) a).add((BigDecimal) b));
        }
        List<Row> rows = new ArrayList<>();
        for (Map<String, Object> group : groups.values()) {
            if (sql.excludeNullData && group.size() == fields.size())
                continue;
            if (sql.top > 0 && rows.size() >= sql.top)
                break;
            rows.add(new Row(group));
        }
        List<String> names = new ArrayList<>(fields);
        names.addAll(List.of(measures));
        return new MDResultSet(new MDResultSetMetaData(names), rows.toArray(new Row[0]));
    }
}
