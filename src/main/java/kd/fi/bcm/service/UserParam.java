/*
 * Wraps a caller-supplied parameter map and converts values through LongUtil.toLong on each getter
 * call, so nothing is cached between calls.
 */
package kd.fi.bcm.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.fi.bcm.common.util.LongUtil;

/**
 * 调整单微服务的入参：体系、情景、财年、期间、组织、单据主键及其他属性
 */
public class UserParam {

    /**
     * Held by reference, not copied, so later changes the caller makes to the map show up in every
     * getter.
     */
    private final Map<String, Object> parameters;

    public UserParam(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public Long getModel() {
        return LongUtil.toLong(parameters.get("model"));
    }

    public Long getScenario() {
        return LongUtil.toLong(parameters.get("scenario"));
    }

    public Long getYear() {
        return LongUtil.toLong(parameters.get("year"));
    }

    public Long getPeriod() {
        return LongUtil.toLong(parameters.get("period"));
    }

    public Long getOrg() {
        return LongUtil.toLong(parameters.get("org"));
    }

    public List<Long> getPkList() {
        Object pks = parameters.get("pkList");
        // A missing key gives a new empty list; any non-null value must be a Collection or the
        // cast throws, and element order is kept.
        return pks == null ? new ArrayList<>() : ((Collection<?>) pks).stream().map(LongUtil::toLong).collect(Collectors.toList());
    }

    /** 集合属性按主键集合返回 */
    public Object getProperty(String name) {
        Object value = parameters.get(name);
        // A Collection becomes a LinkedHashSet of converted ids, so equal results are kept once in
        // first-seen order; any other value, including null, is returned unchanged.
        if (value instanceof Collection)
            return ((Collection<?>) value).stream().map(LongUtil::toLong).collect(Collectors.toCollection(LinkedHashSet::new));
        return value;
    }
}
