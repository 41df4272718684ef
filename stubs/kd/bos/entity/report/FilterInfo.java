// Stand-in for the host platform: the filter values of a report query.
package kd.bos.entity.report;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;

public class FilterInfo {
    private final Map<String, Object> items = new LinkedHashMap<>();

    /** Adds a value; a multi base data value is kept as the collection of its base data. */
    public void addFilterItem(String key, Object value) {
        if (value instanceof MulBasedataDynamicObjectCollection) {
            DynamicObjectCollection bases = new DynamicObjectCollection(null);
            ((MulBasedataDynamicObjectCollection) value).forEach(row -> bases.add(row.getDynamicObject("fbasedataid")));
            value = bases;
        }
        items.put(key, value);
    }

    public Map<String, Object> getItems() {
        return items;
    }

    public Long getLong(String key) {
        Object v = items.get(key);
        return v == null ? null : ((Number) v).longValue();
    }

    public Date getDate(String key) {
        return (Date) items.get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) items.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) items.get(key);
    }
}
