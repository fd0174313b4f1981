// Stand-in for the BCM product's investment helper: the investment sheet papers (bcm_invlimsheetentity)
// of the orgs in a model/scenario/year/period, and what became of each.
package kd.fi.bcm.business.invest;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.util.MapInitHelper;

public class InvestServiceHelper {

    public static List<Map<String, Object>> queryInvSheetPaperResult(long modelId, long sceneId, long yearId, long periodId,
            Set<String> orgNums, Set<Long> templateIds) {
        QFilter filter = new QFilter("model", "=", modelId).and("scenario", "=", sceneId).and("year", "=", yearId)
                .and("period", "=", periodId).and("org.number", "in", orgNums);
        if (templateIds != null)
            filter.and("template", "in", templateIds);
        return QueryServiceHelper.query("bcm_invlimsheetentity", "id,org.number,template.number,from", filter.toArray())
                .stream().map(r -> MapInitHelper.<String, Object>ofMap("id", r.getLong("id"), "org", r.getString("org.number"),
                        "template", r.getString("template.number"), "from", r.getString("from")))
                .collect(Collectors.toList());
    }
}
