// Stand-in for the BCM product's report helper: the years and periods each CM018 "no check" entry
// (bcm_checkledgersetting.dentity) limits itself to, given there as comma-separated member numbers.
package kd.fi.bcm.business.serviceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.Pair;

public class ReportServiceHelper {

    /** Entry id (dentity.id) -> (year member ids, period member ids); an empty list sets no limit. */
    public static Map<Long, Pair<List<Long>, List<Long>>> collectEntity2YearPeriods(Map<Long, List<DynamicObject>> entriesByModel) {
        Map<Long, Pair<List<Long>, List<Long>>> result = new HashMap<>();
        entriesByModel.forEach((modelId, entries) -> entries.forEach(entry -> result.put(entry.getLong("dentity.id"),
                Pair.onePair(memberIds(modelId, "bcm_fymembertree", entry.getString("dentity.year")),
                        memberIds(modelId, "bcm_periodmembertree", entry.getString("dentity.period"))))));
        return result;
    }

    private static List<Long> memberIds(Long modelId, String entity, String numbers) {
        List<Long> ids = new ArrayList<>();
        if (numbers == null || numbers.trim().isEmpty())
            return ids;
        QFilter filter = new QFilter("model", "=", modelId).and("number", "in", numbers.trim().split("\\s*,\\s*"));
        QueryServiceHelper.query(entity, "id", filter.toArray()).forEach(row -> ids.add(row.getLong("id")));
        return ids;
    }
}
