// Stand-in for the BCM product's scenario period settings: each named scenario of the model
// runs over the model's month periods (the period members with an expmonth).
package kd.fi.bcm.business.serviceHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ScenePeriodServiceHelper {

    public static Map<String, List<Long>> getScenePeriodByModel(long modelId, List<String> sceneNumbers) {
        Map<String, List<Long>> result = new LinkedHashMap<>();
        QFilter sceneFilter = new QFilter("model", "=", modelId).and("number", "in", sceneNumbers);
        QFilter periodFilter = new QFilter("model", "=", modelId).and("expmonth", "!=", null);
        QueryServiceHelper.query("bcm_scenemembertree", "number", sceneFilter.toArray()).forEach(scene -> {
            List<Long> periodIds = new ArrayList<>();
            QueryServiceHelper.query("bcm_periodmembertree", "id", periodFilter.toArray()).forEach(p -> periodIds.add(p.getLong("id")));
            result.put(scene.getString("number"), periodIds);
        });
        return result;
    }
}
