// Stand-in for the host platform: the filter grid columns of an entity: one per field, entry fields prefixed by their entry.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.designer.botp.EntityParseHelper;

public class EntityTypeUtil {
    public List<Map<String, Object>> getFilterColumns(MainEntityType type) {
        List<Map<String, Object>> columns = new ArrayList<>();
        for (IDataEntityProperty p : type.getAllFields().values()) {
            Map<String, Object> column = new LinkedHashMap<>();
            String parent = p.getParent().getName();
            column.put("fieldName", parent.equals(type.getName()) ? p.getName() : parent + "." + p.getName());
            column.put("fieldCaption", EntityParseHelper.buildPropFullCaption(type, p.getName()));
            column.put("type", p.getPropertyType().getSimpleName());
            columns.add(column);
        }
        return columns;
    }
}
