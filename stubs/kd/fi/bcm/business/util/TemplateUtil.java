// Stand-in for the BCM product's template helper: templates are bcm_templateentity rows. Versions of a template
// are rows with the same number; a version is in force from its fyear and period (members; none: from the start).
package kd.fi.bcm.business.util;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.template.model.TemplateModel;
import kd.fi.bcm.common.cache.MemberReader;

public class TemplateUtil {

    public static TemplateModel getTemplateModel(Long templateId) {
        List<DynamicObject> rows = DataStore.find("bcm_templateentity", new QFilter("id", "=", templateId).toArray());
        if (rows.isEmpty())
            throw new KDBizException("template " + templateId + " does not exist.");
        return new TemplateModel(rows.get(0));
    }

    private static String start(long modelId, long fyId, long periodId) {
        return MemberReader.findFyMemberById(modelId, fyId).getNumber() + "/" + MemberReader.findPeriodMemberById(modelId, periodId).getNumber();
    }

    /** Each template id -> the id of the version of its template in force at the year and period (the flag is not used here). */
    public static Map<Long, Long> getRightTplIdByVersioned(long modelId, long fyId, long periodId, Set<Long> templateIds, boolean flag) {
        String at = start(modelId, fyId, periodId);
        Map<Long, Long> result = new HashMap<>();
        List<DynamicObject> templates = DataStore.find("bcm_templateentity", new QFilter("id", "in", templateIds).toArray());
        for (DynamicObject template : templates) {
            DataStore.find("bcm_templateentity", new QFilter("model", "=", modelId).and("number", "=", template.getString("number")).toArray())
                    .stream().filter(v -> start(modelId, v.getLong("fyear"), v.getLong("period")).compareTo(at) <= 0)
                    .max(Comparator.comparing(v -> start(modelId, v.getLong("fyear"), v.getLong("period"))))
                    .ifPresent(v -> result.put(template.getLong("id"), v.getLong("id")));
        }
        return result;
    }

    public static Map<Long, Long> getRightTplIdByVersioned(long modelId, Long fyId, Long periodId, Set<Long> templateIds) {
        return getRightTplIdByVersioned(modelId, fyId, periodId, templateIds, false);
    }

    public static DynamicObjectCollection getTempByNumber(List<String> numbers, long modelId, String fields) {
        return QueryServiceHelper.query("bcm_templateentity", fields, new QFilter("model", "=", modelId).and("number", "in", numbers).toArray());
    }
}
