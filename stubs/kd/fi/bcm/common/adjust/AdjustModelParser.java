// Stand-in for the BCM product's parser of adjusting entries given as maps: heads, and their lines
// (the head's "entryentity" list) by head id; a head without id gets a new one.
package kd.fi.bcm.common.adjust;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.LongUtil;

public class AdjustModelParser {

    @SuppressWarnings("unchecked")
    public static Pair<List<DynamicObject>, Map<Long, List<DynamicObject>>> convertMapForDynamic(List<Map<String, Object>> adjusts) {
        List<DynamicObject> heads = new ArrayList<>();
        Map<Long, List<DynamicObject>> datas = new HashMap<>();
        for (Map<String, Object> adjust : adjusts) {
            DynamicObject head = toDynamic(adjust);
            if (head.getLong("id") == 0L)
                head.set("id", GlobalIdUtil.genGlobalLongId());
            List<DynamicObject> lines = new ArrayList<>();
            for (Object line : (List<Object>) adjust.getOrDefault("entryentity", List.of()))
                lines.add(toDynamic((Map<String, Object>) line));
            heads.add(head);
            datas.put(head.getLong("id"), lines);
        }
        return Pair.onePair(heads, datas);
    }

    private static DynamicObject toDynamic(Map<String, Object> values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("bcm_rptadjust");
        values.forEach((k, v) -> {
            if (!"entryentity".equals(k))
                obj.set(k, v instanceof Integer ? LongUtil.toLong(v) : v);
        });
        return obj;
    }
}
