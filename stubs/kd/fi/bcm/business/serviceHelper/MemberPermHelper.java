// Stand-in for the BCM product's member permission helper: bcm_modelperm rows (model, user, isadmin) of the
// current user give the models they may use and those they administer.
package kd.fi.bcm.business.serviceHelper;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;

public class MemberPermHelper {

    private static QFilter ofUser() {
        return new QFilter("user", "=", RequestContext.get().getCurrUserId());
    }

    public static boolean isModelAdmin(long modelId) {
        return PermissionServiceImpl.getInstance(modelId).isAdmin();
    }

    public static Set<Long> getLimitedModelListByUser() {
        return DataStore.find("bcm_modelperm", ofUser().toArray()).stream().map(r -> r.getLong("model")).collect(Collectors.toSet());
    }
}
