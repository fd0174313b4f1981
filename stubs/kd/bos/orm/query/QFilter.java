// Stand-in for the hosting platform's query filter, evaluated in memory against store rows.
// As JSON it is its serialized form: {"p": property, "cp": operator, "v": value, "and": [...], "or": [...]}.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements JSONAware {

    private static final Pattern EXPR = Pattern.compile("\\s*([\\w.]+)\\s*(=|!=|<>|>=|<=|>|<|not in|in|like)\\s*\\(?\\s*\\?\\s*\\)?\\s*", Pattern.CASE_INSENSITIVE);

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    /** Only the simple form "prop op ?" (the parameter in brackets for "in"). */
    public static QFilter of(String expression, Object... params) {
        Matcher m = EXPR.matcher(expression);
        if (!m.matches())
            throw new IllegalArgumentException("unsupported filter: " + expression);
        return new QFilter(m.group(1), m.group(2), params.length == 1 ? params[0] : Arrays.asList(params));
    }

    public QFilter and(QFilter other) {
        if (other != null)
            ands.add(other);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null)
            ors.add(other);
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** The first names of every property this filter reads, nested filters included. */
    public List<String> getProperties() {
        List<String> names = new ArrayList<>(Collections.singletonList(property));
        ands.forEach(f -> names.addAll(f.getProperties()));
        ors.forEach(f -> names.addAll(f.getProperties()));
        return names;
    }

    public String toSerializedString() {
        JSONObject json = new JSONObject(true);
        json.put("p", property);
        json.put("cp", cp);
        json.put("v", value);
        json.put("and", ands);
        json.put("or", ors);
        return json.toJSONString();
    }

    @Override
    public String toJSONString() {
        return toSerializedString();
    }

    public static QFilter fromSerializedString(String text) {
        JSONObject json = JSON.parseObject(text);
        QFilter filter = new QFilter(json.getString("p"), json.getString("cp"), json.get("v"));
        // an absent "and" or "or" is none
        Objects.requireNonNullElse(json.getJSONArray("and"), new JSONArray()).forEach(f -> filter.and(fromSerializedString(f.toString())));
        Objects.requireNonNullElse(json.getJSONArray("or"), new JSONArray()).forEach(f -> filter.or(fromSerializedString(f.toString())));
        return filter;
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (QFilter f : ands)
            result = result && f.test(row);
        for (QFilter f : ors)
            result = result || f.test(row);
        return result;
    }

    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null)
            for (QFilter f : filters)
                if (f != null && !f.test(row))
                    return false;
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        resolve(row, property, found);
        switch (cp) {
            case "!=":
            case "<>":
                // A row whose field is null passes "!=" here, because compare gives MIN_VALUE
                // rather than 0; a database evaluating SQL "<>" against NULL leaves that row out.
                return found.stream().noneMatch(v -> compare(v, value) == 0);
            case "in":
                return found.stream().anyMatch(v -> values().stream().anyMatch(x -> compare(v, x) == 0));
            case "not in":
                // As with "!=", a null field passes "not in" here, while SQL NOT IN on a NULL
                // field leaves the row out.
                return found.stream().noneMatch(v -> values().stream().anyMatch(x -> compare(v, x) == 0));
            case "like":
                // Only "%" and "_" are translated, and the rest of the pattern is read as a Java
                // regex, so a "." matches any character here, while SQL LIKE matches it literally.
                String regex = String.valueOf(value).replace("%", ".*").replace("_", ".");
                return found.stream().anyMatch(v -> v != null && String.valueOf(v).matches(regex));
            default:
                return found.stream().anyMatch(v -> {
                    int c = compare(v, value);
                    switch (cp) {
                        case "=":
                            return c == 0;
                        case ">":
                            return c > 0 && c != Integer.MIN_VALUE;
                        case "<":
                            return c < 0 && c != Integer.MIN_VALUE;
                        case ">=":
                            return c >= 0;
                        case "<=":
                            return c <= 0 && c != Integer.MIN_VALUE;
                        default:
                            throw new IllegalArgumentException("unsupported operator: " + cp);
                    }
                });
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection)
            return (Collection<?>) value;
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++)
                list.add(java.lang.reflect.Array.get(value, i));
            return list;
        }
        return Collections.singletonList(value);
    }

    /** Walks a dotted name; an entry collection on the way gives one value per entry; "ref.id" of a bare id is that id. */
    public static void resolve(Object obj, String path, List<Object> out) {
        if (obj instanceof Collection) {
            for (Object o : (Collection<?>) obj)
                resolve(o, path, out);
            return;
        }
        if (!(obj instanceof DynamicObject)) {
            out.add(path.isEmpty() || "id".equals(path) ? obj : null);
            return;
        }
        DynamicObject row = (DynamicObject) obj;
        if (path.isEmpty()) {
            out.add(row.getPkValue());
            return;
        }
        if (row.containsProperty(path)) {
            Object v = row.get(path);
            resolve(v, "", out);
            return;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            out.add(null);
            return;
        }
        resolve(row.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    /** Numbers by value whatever their type, booleans against "1"/"0"; MIN_VALUE when either is null. */
    static int compare(Object a, Object b) {
        if (a instanceof DynamicObject)
            a = ((DynamicObject) a).getPkValue();
        if (b instanceof DynamicObject)
            b = ((DynamicObject) b).getPkValue();
        if (a == null || b == null)
            return a == b ? 0 : Integer.MIN_VALUE;
        if (a instanceof Boolean || b instanceof Boolean)
            return Boolean.compare(bool(a), bool(b));
        if (a instanceof Date || b instanceof Date)
            return Long.compare(time(a), time(b));
        if (a instanceof Number || b instanceof Number) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                return Integer.MIN_VALUE;
            }
        }
        if (a instanceof Map || b instanceof Map)
            return a.equals(b) ? 0 : Integer.MIN_VALUE;
        return a.toString().compareTo(b.toString());
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    private static long time(Object v) {
        return v instanceof Date ? ((Date) v).getTime() : com.alibaba.fastjson.util.TypeUtils.castToDate(v).getTime();
    }

    @Override
    public String toString() {
        return toSerializedString();
    }
}
