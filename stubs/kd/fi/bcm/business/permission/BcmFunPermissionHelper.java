// Stand-in for the BCM product's function permissions: a user's roles are bcm_userrole rows (user, role);
// a bcm_rolefuncperm row (role, model, entitynum, permitem) grants a form's permission item on a model.
package kd.fi.bcm.business.permission;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;

public class BcmFunPermissionHelper {

    private static List<DynamicObject> grants(long userId, String entityNum, String permItemId) {
        Set<Long> roles = DataStore.find("bcm_userrole", new QFilter("user", "=", userId).toArray())
                .stream().map(r -> r.getLong("role")).collect(Collectors.toSet());
        return DataStore.find("bcm_rolefuncperm", new QFilter("role", "in", roles).and("entitynum", "=", entityNum)
                .and("permitem", "=", permItemId).toArray());
    }

    public static boolean hasPerm(long userId, long modelId, String entityNum, String permItemId) {
        return grants(userId, entityNum, permItemId).stream().anyMatch(g -> g.getLong("model") == modelId);
    }

    /** The models (of the application's report type, when given) on which the user's roles grant the item. */
    public static Set<Long> getRoleModel(Long userId, String modelEntity, ApplicationTypeEnum application, String entityNum, String permItemId) {
        Set<Long> granted = grants(userId, entityNum, permItemId).stream().map(g -> g.getLong("model")).collect(Collectors.toSet());
        QFilter filter = new QFilter("id", "in", granted);
        if (application != null)
            filter.and("reporttype", "=", application.getOIndex());
        return DataStore.find(modelEntity, filter.toArray()).stream().map(m -> m.getLong("id")).collect(Collectors.toSet());
    }
}
