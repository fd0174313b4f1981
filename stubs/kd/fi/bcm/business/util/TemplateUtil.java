// Stand-in for the BCM product's template helper over bcm_templateentity (id, model, number, name, accounts:
// [account numbers], basetemplate and fy when the row is the version of basetemplate for that year).
package kd.fi.bcm.business.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

public class TemplateUtil {

    public static DynamicObjectCollection getTempByNumber(List<String> numbers, long modelId, String fields) {
        return QueryServiceHelper.query("bcm_templateentity", fields, new QFilter("model", "=", modelId).and("number", "in", numbers)
                .and("basetemplate", "=", null).toArray());
    }

    /** Template (or a version of it) -> the version for the year, else the base template. */
    public static Map<Long, Long> getRightTplIdByVersioned(long modelId, Long fyId, Long periodId, Set<Long> templateIds) {
        Map<Long, Long> result = new HashMap<>();
        for (DynamicObject template : DataStore.find("bcm_templateentity", new QFilter("model", "=", modelId).and("id", "in", templateIds).toArray())) {
            long base = template.get("basetemplate") == null ? template.getLong("id") : template.getLong("basetemplate");
            List<DynamicObject> versions = DataStore.find("bcm_templateentity", new QFilter("basetemplate", "=", base).and("fy", "=", fyId).toArray());
            result.put(template.getLong("id"), versions.isEmpty() ? base : versions.get(0).getLong("id"));
        }
        return result;
    }
}
