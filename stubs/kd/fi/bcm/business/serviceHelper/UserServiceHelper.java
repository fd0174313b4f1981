// Stand-in for the platform's user service: users are bos_user rows.
package kd.fi.bcm.business.serviceHelper;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class UserServiceHelper {

    public static Map<String, Object> getUserInfoByID(long userId) {
        List<DynamicObject> users = DataStore.find("bos_user", new QFilter("id", "=", userId).toArray());
        return users.isEmpty() ? null : users.get(0).getValues();
    }
}
