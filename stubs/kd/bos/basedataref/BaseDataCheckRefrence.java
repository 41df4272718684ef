// Stand-in for the host platform: scans the store for records referencing a base data record (one key per record).
package kd.bos.basedataref;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.host.DataStore;

public class BaseDataCheckRefrence {
    public List<BaseDataRefenceKey> getAllRefs(BasedataEntityType type, Object pk) {
        List<BaseDataRefenceKey> refs = new ArrayList<>();
        for (String entity : DataStore.entities()) {
            for (DynamicObject obj : DataStore.find(entity)) {
                if (references(obj, type.getName(), DataStore.key(pk))) {
                    refs.add(new BaseDataRefenceKey(entity));
                }
            }
        }
        return refs;
    }

    private static boolean references(DynamicObject obj, String entity, String pk) {
        for (Object value : obj.values().values()) {
            if (value instanceof DynamicObject && ((DynamicObject) value).getDataEntityType() != null
                    && entity.equals(((DynamicObject) value).getDataEntityType().getName())
                    && pk.equals(DataStore.key(value))) {
                return true;
            }
            if (value instanceof DynamicObjectCollection
                    && ((DynamicObjectCollection) value).stream().anyMatch(row -> references(row, entity, pk))) {
                return true;
            }
        }
        return false;
    }
}
