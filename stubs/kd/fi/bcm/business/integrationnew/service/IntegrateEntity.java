// Stand-in for the BCM product's integration entity: model, scenario, year, period, currency and the
// org-scheme pairs that IntegrateDispatcher2 runs.
package kd.fi.bcm.business.integrationnew.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.common.Pair;

public class IntegrateEntity {

    final Map<String, DynamicObject> members = new HashMap<>();
    final Map<String, Object> customParams = new HashMap<>();
    /** "orgId_schemeId" -> {org, scheme} */
    final Map<String, DynamicObject[]> pairs = new LinkedHashMap<>();
    private final List<Pair<Long, String>> currency4Rate = new ArrayList<>();

    static DynamicObject ref(long id, String number) {
        DynamicObject ref = new DynamicObject();
        ref.set("id", id);
        ref.set("number", number);
        return ref;
    }

    public void setModel(long id, String number) {
        members.put("model", ref(id, number));
    }

    public void setScene(long id, String number) {
        members.put("scenario", ref(id, number));
    }

    public void setYear(long id, String number) {
        members.put("year", ref(id, number));
    }

    public void setPeriod(long id, String number) {
        members.put("period", ref(id, number));
    }

    public void setCurrency(long id, String number) {
        members.put("currency", ref(id, number));
    }

    public void putCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public List<Pair<Long, String>> getCurrency4Rate() {
        return currency4Rate;
    }

    public void addOrgSchemePair(long orgId, String orgNumber, long schemeId, String schemeNumber) {
        pairs.put(orgId + "_" + schemeId, new DynamicObject[] {ref(orgId, orgNumber), ref(schemeId, schemeNumber)});
    }
}
