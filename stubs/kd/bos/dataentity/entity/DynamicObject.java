// Stand-in for the host platform: a record of named values typed by its entity (or untyped, for query rows).
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObject {
    private final IDataEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(IDataEntityType type) {
        this.type = type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : v != null && ("1".equals(v.toString()) || "true".equals(v.toString()));
    }

    public Date getDate(String key) {
        return (Date) values.get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) values.get(key);
    }

    /** The values of this record, for the stand-in's store and queries. */
    public Map<String, Object> values() {
        return values;
    }

    /** A copy whose entry rows are copied too; referenced base data stay shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((k, v) -> copy.values.put(k, v instanceof DynamicObjectCollection ? ((DynamicObjectCollection) v).copy() : v));
        return copy;
    }

    @Override
    public String toString() {
        return values.containsKey("number") ? String.valueOf(values.get("number")) : String.valueOf(getPkValue());
    }
}
