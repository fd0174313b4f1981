// Stand-in for the BCM product's data permissions by permission class: a user's bcm_permclassentity rows
// (model, user, entity, dataid, perm 0 none / 1 read / 2 write) on the rows of an entity.
package kd.fi.bcm.business.permission.permclass;

import com.google.common.collect.ArrayListMultimap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class PermClassEntityHelper {

    /** Permission index -> ids of the entity's rows that the user holds with it. */
    public static ArrayListMultimap<String, Long> getPermissionMap(String entity, String modelId, String userId) {
        ArrayListMultimap<String, Long> map = ArrayListMultimap.create();
        for (DynamicObject row : DataStore.find("bcm_permclassentity", new QFilter("model", "=", modelId)
                .and("user", "=", userId).and("entity", "=", entity).toArray()))
            map.put(row.getString("perm"), row.getLong("dataid"));
        return map;
    }
}
