// Stand-in for the hosting platform's save service, writing the in-memory store.
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] rows) {
        return Arrays.stream(rows).map(DataStore::save).toArray();
    }
}
