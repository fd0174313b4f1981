// Stand-in for the BCM product's template distribution: a bcm_templatedistribution row (model, template, org)
// hands a template to an org.
package kd.fi.bcm.business.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class TemplateDistributionOrgUtil {

    public static Set<Long> getDispenseTemplateIds(long modelId) {
        return DataStore.find("bcm_templatedistribution", new QFilter("model", "=", modelId).toArray())
                .stream().map(r -> r.getLong("template")).collect(Collectors.toSet());
    }

    /** Template -> the orgs it is handed to (only the given orgs, when some are given). */
    public static Map<Long, Set<Long>> getTemplate2OrgMapOfDispense(long modelId, Set<Long> templateIds, Set<Long> orgIds) {
        QFilter filter = new QFilter("model", "=", modelId).and("template", "in", templateIds);
        if (!orgIds.isEmpty())
            filter.and("org", "in", orgIds);
        Map<Long, Set<Long>> result = new HashMap<>();
        for (DynamicObject row : DataStore.find("bcm_templatedistribution", filter.toArray()))
            result.computeIfAbsent(row.getLong("template"), k -> new HashSet<>()).add(row.getLong("org"));
        return result;
    }
}
