// Stand-in for the BCM product's integration utilities over bcm_isscheme (optional scenario and year numbers
// bound a scheme), bcm_issinglemap (schemeid, dimension, targmembnumber: the member a scheme writes, "*" or no row: any)
// and the currency orgs (bcm_entitymembertree rows with israteorg true and a currency).
package kd.fi.bcm.business.integrationnew.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.integrationnew.service.IntegrateEntity;
import kd.fi.bcm.common.Pair;

public class IntegrationUtil {

    /** Keeps the model's schemes whose scenario and year, where set, are the given ones. */
    public static void filterSchemeByScenarioAndDate(Long modelId, String scenarioNum, String periodNum, String yearNum, List<Long> schemeIds) {
        Set<Long> fit = DataStore.find("bcm_isscheme", new QFilter("model", "=", modelId).and("id", "in", schemeIds).toArray()).stream()
                .filter(s -> fits(s.getString("scenario"), scenarioNum) && fits(s.getString("year"), yearNum))
                .map(s -> s.getLong("id")).collect(Collectors.toSet());
        schemeIds.retainAll(fit);
    }

    private static boolean fits(String bound, String value) {
        return bound == null || bound.equals(value);
    }

    /** p1: number -> schemes whose single map on the dimension writes it (any member, "*", when they have none there);
     *  p2: number -> schemes that write another member there. */
    public static Pair<Map<String, List<Long>>, Map<String, List<Long>>> filterSingleMapMems(Long dimId, Collection<Long> schemeIds, List<String> numbers) {
        List<DynamicObject> maps = DataStore.find("bcm_issinglemap", new QFilter("dimension", "=", dimId).and("schemeid", "in", schemeIds).toArray());
        Map<String, List<Long>> matched = new HashMap<>();
        Map<String, List<Long>> others = new HashMap<>();
        List<Long> unmapped = schemeIds.stream().filter(id -> maps.stream().noneMatch(r -> r.getLong("schemeid") == id)).collect(Collectors.toList());
        for (String number : numbers) {
            matched.put(number, maps.stream().filter(r -> number.equals(r.getString("targmembnumber"))).map(r -> r.getLong("schemeid")).collect(Collectors.toList()));
            if ("*".equals(number))
                matched.get(number).addAll(unmapped);
            others.put(number, maps.stream().filter(r -> !number.equals(r.getString("targmembnumber")) && !"*".equals(r.getString("targmembnumber")))
                    .map(r -> r.getLong("schemeid")).collect(Collectors.toList()));
        }
        return Pair.onePair(matched, others);
    }

    public static List<Long> getRateOrgIdList(Long modelId) {
        return DataStore.find("bcm_entitymembertree", new QFilter("model", "=", modelId).and("israteorg", "=", true).toArray())
                .stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    /** Adds the currency org's currency to the entity's rate currencies. */
    public static void saveRateSchemeCurrency2IntEntity(IntegrateEntity entity, long schemeId, String orgNumber) {
        for (DynamicObject org : DataStore.find("bcm_entitymembertree", new QFilter("number", "=", orgNumber).and("israteorg", "=", true).toArray())) {
            Pair<Long, String> currency = Pair.onePair(org.getLong("currency"), org.getString("currency.number"));
            if (entity.getCurrency4Rate().stream().noneMatch(c -> Objects.equals(c.p1, currency.p1)))
                entity.getCurrency4Rate().add(currency);
        }
    }
}
