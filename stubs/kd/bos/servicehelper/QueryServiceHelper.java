// Stand-in for the host platform: flat queries over the store (base data as primary keys) and the row meta of a selection.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection(null);
        for (DynamicObject obj : DataStore.find(entity, filters)) {
            DynamicObject row = new DynamicObject(null);
            for (String field : selectFields.split(",")) {
                Object value = QFilter.value(obj, field.trim());
                row.set(field.trim(), value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * The filters, orderBy and algoKey arguments are ignored and no stored record is read, so the
     * set is built from the field list alone, unlike the platform, which runs the query.
     */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (type.getAlias().isEmpty()) {
            throw new KDBizException(entity + " has no table");
        }
        List<Field> fields = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            fields.add(new Field(field.trim(), dataType(type, field.trim())));
        }
        return new DataSet(fields.toArray(new Field[0]));
    }

    /** The data type of a dotted field: entries and base data walked, base data giving their key type. */
    private static Class<?> dataType(MainEntityType main, String path) {
        EntityType type = main;
        IDataEntityProperty p = null;
        for (String part : path.split("\\.")) {
            p = type == null ? null : type.findProperty(part);
            if (p == null) {
                throw new KDBizException("no field " + path + " in " + main.getName());
            }
            type = p instanceof EntryProp ? ((EntryProp) p).getItemType()
                    : p instanceof BasedataProp ? EntityMetadataCache.getDataEntityType(((BasedataProp) p).getBaseEntityId()) : null;
        }
        return p instanceof BasedataProp ? type.getPrimaryKey().getPropertyType() : p.getPropertyType();
    }
}
