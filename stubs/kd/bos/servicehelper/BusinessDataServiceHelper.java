// Stand-in for the host platform: loading records from the in-memory store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return EntityMetadataCache.getDataEntityType(entity).createInstance();
    }

    /**
     * The selectors argument is ignored in this stub and the whole stored record is returned,
     * whereas the platform loads only the listed fields.
     */
    public static DynamicObject loadSingle(Object pk, String entity, String selectors) {
        return DataStore.get(entity, pk);
    }

    public static DynamicObject loadSingle(String entity, String selectors, QFilter[] filters) {
        List<DynamicObject> found = DataStore.find(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject[] load(String entity, String selectors, QFilter[] filters) {
        return DataStore.find(entity, filters).toArray(new DynamicObject[0]);
    }
}
