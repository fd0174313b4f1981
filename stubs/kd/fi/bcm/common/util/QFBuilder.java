// Stand-in for the BCM product's filter list builder.
package kd.fi.bcm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>();

    public QFBuilder() {
    }

    public QFBuilder(String property, String cp, Object value) {
        add(property, cp, value);
    }

    public QFBuilder add(String property, String cp, Object value) {
        filters.add(new QFilter(property, cp, value));
        return this;
    }

    public QFBuilder add(QFilter filter) {
        filters.add(filter);
        return this;
    }

    public void clear() {
        filters.clear();
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }

    public List<QFilter> toList() {
        return new ArrayList<>(filters);
    }

    public QFBuilder and(String property, String cp, Object value) {
        return add(property, cp, value);
    }
}
