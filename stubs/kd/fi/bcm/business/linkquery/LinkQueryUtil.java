// Stand-in for the BCM product's link-query helper: a bcm_templateentity row of the model, enabled (status), matches
// when each of its viewpoints entries (dim, member) names the member given for that dimension.
package kd.fi.bcm.business.linkquery;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class LinkQueryUtil {

    /** Matching template id -> number of its fixed members, the most specific first. */
    public static Map<Long, Long> getMatchTemplates(long modelId, Map<String, String> dimMemberMap) {
        Map<Long, Long> matches = new LinkedHashMap<>();
        DataStore.find("bcm_templateentity", new QFilter("model", "=", modelId).and("status", "=", true).toArray()).stream()
                .filter(t -> t.getDynamicObjectCollection("viewpoints").stream()
                        .allMatch(v -> v.getString("member").equals(dimMemberMap.get(v.getString("dim")))))
                .sorted(Comparator.comparing((DynamicObject t) -> t.getDynamicObjectCollection("viewpoints").size()).reversed())
                .forEach(t -> matches.put(t.getLong("id"), (long) t.getDynamicObjectCollection("viewpoints").size()));
        return matches;
    }
}
