// Stand-in for the BCM product's extended-model data: bcm_extdata rows (model, extmodel and group numbers,
// a field per dimension holding the member number, the extended fields) filtered by the query's members and
// custom filter; with needSum the numeric extended fields are summed by the selected dimensions. A multi-org
// query takes the orgs named in mulOrgNumMap and gives each under the org it maps to.
package kd.fi.bcm.business.extdata;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.extdata.sql.EDColumn;
import kd.fi.bcm.business.extdata.sql.EDResultSet;
import kd.fi.bcm.business.extdata.sql.EdQueryComInfo;
import kd.fi.bcm.common.cache.MemberReader;

public class ExtDataServiceHelper {

    public static EDResultSet queryData(EdQueryComInfo info) {
        QFilter filter = new QFilter("model", "=", MemberReader.findModelIdByShowNum(info.showNumber)).and("extmodel", "=", info.dataModel);
        if (info.extGroup != null && !info.extGroup.isEmpty())
            filter.and("group", "=", info.extGroup);
        info.dimFilters.forEach((dim, members) -> filter.and(dim, "in", members));
        boolean mapOrgs = info.multiOrg && info.mulOrgNumMap != null;
        if (mapOrgs)
            filter.and("Entity", "in", info.mulOrgNumMap.keySet());
        List<String> columns = Stream.concat(Arrays.stream(info.dimselects), Arrays.stream(info.extselects)).collect(Collectors.toList());
        Map<List<Object>, Map<String, Object>> rows = new LinkedHashMap<>();
        for (DynamicObject data : DataStore.find("bcm_extdata", new QFilter[] { filter, info.customFilter })) {
            if (mapOrgs)
                data.set("Entity", String.valueOf(info.mulOrgNumMap.get(data.getString("Entity"))));
            List<Object> key = new ArrayList<>();
            for (String dim : info.dimselects)
                key.add(data.get(dim));
            if (!info.needSum)
                key.add(rows.size());
            Map<String, Object> row = rows.get(key);
            if (row == null) {
                row = new LinkedHashMap<>();
                for (String column : columns)
                    row.put(column, data.get(column));
                rows.put(key, row);
                continue;
            }
            for (String field : info.extselects)
                if (data.get(field) instanceof Number)
                    row.merge(field, data.getBigDecimal(field), (a, b) -> new BigDecimal(a.toString()).add((BigDecimal) b));
        }
        return new EDResultSet(columns.stream().map(EDColumn::new).collect(Collectors.toList()), new ArrayList<>(rows.values()));
    }
}
