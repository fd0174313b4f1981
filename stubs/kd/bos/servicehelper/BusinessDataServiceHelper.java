// Stand-in for the hosting platform's business data service: loads copies of store rows.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(new DynamicObjectType(entity));
    }

    /**
     * The fields argument is ignored here and whole stored rows come back, whereas the platform
     * loads only the listed properties.
     */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return DataStore.find(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        return DataStore.find(type.getName(), new QFilter("id", "in", Arrays.asList(pks)).toArray()).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return first(DataStore.find(entity, new QFilter("id", "=", pk).toArray()));
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    /**
     * This stub uses no cache and reads the store on every call.
     */
    public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
        return first(DataStore.find(entity, filters));
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return first(DataStore.find(entity, filters));
    }

    private static DynamicObject first(List<DynamicObject> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
