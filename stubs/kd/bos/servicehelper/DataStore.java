// Stand-in for the hosting platform's database: an in-memory store of rows by entity name,
// filled from the data file (entity name -> array of rows) and written by SaveServiceHelper.
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, List<DynamicObject>> TABLES = new LinkedHashMap<>();
    /** New ids start above the int range, as the platform's do, so JSON gives them back as longs. */
    private static final AtomicLong IDS = new AtomicLong(1L << 31);

    public static synchronized void load(JSONObject data) {
        TABLES.clear();
        RequestContext.get().setUserId(data.getString("currentUserId") == null ? "1" : data.getString("currentUserId"));
        data.forEach((entity, rows) -> {
            if (rows instanceof JSONArray)
                for (Object row : (JSONArray) rows)
                    save((DynamicObject) toValue(entity, row));
        });
    }

    public static Object toValue(String name, Object json) {
        if (json instanceof JSONObject) {
            DynamicObject obj = new DynamicObject(new DynamicObjectType(name));
            ((JSONObject) json).forEach((k, v) -> obj.set(k, toValue(k, v)));
            return obj;
        }
        if (json instanceof JSONArray && ((JSONArray) json).stream().allMatch(o -> o instanceof JSONObject))
            return ((JSONArray) json).stream().map(o -> (DynamicObject) toValue(name, o))
                    .collect(Collectors.toCollection(DynamicObjectCollection::new));
        return json instanceof Integer ? Long.valueOf((Integer) json) : json;
    }

    public static synchronized List<DynamicObject> rows(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /** Copies of the rows that pass every filter. */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        return rows(entity).stream().filter(r -> QFilter.testAll(filters, r)).map(DataStore::copy).collect(Collectors.toList());
    }

    /** Saves a copy; a row (or entry) without an id gets a new one. Returns the row as saved. */
    public static synchronized DynamicObject save(DynamicObject row) {
        assignIds(row);
        List<DynamicObject> table = rows(row.getDynamicObjectType().getName());
        DynamicObject stored = copy(row);
        for (int i = 0; i < table.size(); i++) {
            if (table.get(i).getLong("id") == row.getLong("id")) {
                table.set(i, stored);
                return row;
            }
        }
        table.add(stored);
        return row;
    }

    public static synchronized void delete(String entity, QFilter[] filters) {
        rows(entity).removeIf(r -> QFilter.testAll(filters, r));
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    private static void assignIds(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || new BigDecimal(id.toString()).signum() == 0)
            row.set("id", newId());
        else
            IDS.accumulateAndGet(row.getLong("id"), Math::max);
        row.getValues().values().stream().filter(v -> v instanceof DynamicObjectCollection)
                .forEach(c -> ((DynamicObjectCollection) c).forEach(DataStore::assignIds));
    }

    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDynamicObjectType());
        row.getValues().forEach((k, v) -> copy.set(k, copyValue(v)));
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject)
            return copy((DynamicObject) v);
        if (v instanceof DynamicObjectCollection)
            return ((DynamicObjectCollection) v).stream().map(DataStore::copy).collect(Collectors.toCollection(DynamicObjectCollection::new));
        return v instanceof Collection && !(v instanceof JSONArray) ? new ArrayList<>((Collection<?>) v) : v;
    }

    /**
     * A query's rows: one per entry where a selected or filtered name starts with an entry collection,
     * each holding the selected names as written (references give their id).
     */
    public static synchronized DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        List<String> names = Arrays.stream(fields == null ? new String[0] : fields.split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
        List<String> firsts = new ArrayList<>(names);
        if (filters != null)
            Arrays.stream(filters).filter(f -> f != null).forEach(f -> firsts.addAll(f.getProperties()));
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : rows(entity)) {
            for (DynamicObject flat : expand(row, firsts)) {
                if (!QFilter.testAll(filters, flat))
                    continue;
                DynamicObject out = new DynamicObject(row.getDynamicObjectType());
                if (names.isEmpty() || names.contains("*"))
                    flat.getValues().forEach((k, v) -> out.set(k, copyValue(v)));
                for (String name : names) {
                    if ("*".equals(name))
                        continue;
                    List<Object> found = new ArrayList<>();
                    QFilter.resolve(flat, name, found);
                    out.set(name, found.isEmpty() ? null : found.get(0));
                }
                result.add(out);
            }
        }
        return result;
    }

    private static List<DynamicObject> expand(DynamicObject row, List<String> names) {
        for (String name : names) {
            String first = name.contains(".") ? name.substring(0, name.indexOf('.')) : null;
            if (first != null && row.get(first) instanceof DynamicObjectCollection) {
                DynamicObjectCollection entries = (DynamicObjectCollection) row.get(first);
                List<DynamicObject> flats = new ArrayList<>();
                for (DynamicObject entry : entries) {
                    DynamicObject flat = copy(row);
                    flat.set(first, entry);
                    flats.add(flat);
                }
                return flats;
            }
        }
        return List.of(row);
    }
}
