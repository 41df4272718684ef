// Stand-in for the host platform: the in-memory store of saved records; bos_entityobject records come from the metadata registry.
package kd.bos.host;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class DataStore {
    public static final String ENTITY_OBJECT = "bos_entityobject";
    private static final Map<String, Map<String, DynamicObject>> RECORDS = new LinkedHashMap<>();
    private static long nextId = 100000;

    public static void clear() {
        RECORDS.clear();
    }

    /** Saves a copy of the record, giving it a new id when it has none. */
    public static void save(DynamicObject obj) {
        Object pk = obj.getPkValue();
        if (pk == null || Long.valueOf(0).equals(pk)) {
            obj.set("id", ++nextId);
        }
        RECORDS.computeIfAbsent(obj.getDataEntityType().getName(), k -> new LinkedHashMap<>()).put(key(obj.getPkValue()), obj.copy());
    }

    public static void delete(String entity, Object pk) {
        RECORDS.getOrDefault(entity, new LinkedHashMap<>()).remove(key(pk));
    }

    /** The stored records of an entity that pass the filters (copies). */
    public static List<DynamicObject> find(String entity, QFilter... filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : records(entity)) {
            if (QFilter.test(obj, filters)) {
                found.add(obj.copy());
            }
        }
        return found;
    }

    public static DynamicObject get(String entity, Object pk) {
        for (DynamicObject obj : records(entity)) {
            if (key(obj.getPkValue()).equals(key(pk))) {
                return obj.copy();
            }
        }
        return null;
    }

    /** Every entity key that has stored records. */
    public static List<String> entities() {
        return new ArrayList<>(RECORDS.keySet());
    }

    private static Iterable<DynamicObject> records(String entity) {
        if (!ENTITY_OBJECT.equals(entity)) {
            return RECORDS.getOrDefault(entity, new LinkedHashMap<>()).values();
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(ENTITY_OBJECT);
        List<DynamicObject> objects = new ArrayList<>();
        for (String key : EntityMetadataCache.getKeys()) {
            DynamicObject obj = type.createInstance();
            obj.set("id", key);
            obj.set("number", key);
            obj.set("name", EntityMetadataCache.getDataEntityType(key).getDisplayName().getLocaleValue());
            objects.add(obj);
        }
        return objects;
    }

    /** A comparable form of a value: base data by primary key, numbers by value. */
    public static String key(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }
}
