// Stand-in for the host platform: the form model: header values and entry rows, current rows, change events to the
// plug-ins (before and after the change) outside beginInit/endInit, primary keys turned into base data, data-changed flag.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.host.DataStore;

/**
 * Wraps one record of a main type in this stub: entryOf sends a key to the header or to the entry
 * whose item type lists it, and an entry row defaults to the focused row, else 0 when rows exist.
 * setValue first converts the value (a base data key is looked up in DataStore, a blank string
 * clears it, multi base data becomes rows with fbasedataid_id and fbasedataid, numbers become
 * BigDecimal or long, text becomes String). Then, unless beginInit calls outnumber endInit calls,
 * it calls the before consumer, stores the value, sets the changed flag and calls the after
 * consumer. setDataEntity and deleteEntryData drop the remembered focused rows.
 */
public class AbstractFormDataModel implements IDataModel {
    private final MainEntityType type;
    private final Consumer<PropertyChangedArgs> before;
    private final Consumer<PropertyChangedArgs> listener;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject dataEntity;
    private int initLevel;
    private boolean dataChanged;

    public AbstractFormDataModel(MainEntityType type, Consumer<PropertyChangedArgs> before, Consumer<PropertyChangedArgs> listener) {
        this.type = type;
        this.before = before;
        this.listener = listener;
        this.dataEntity = type.createInstance();
    }

    /** Binds a new or loaded record. */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row);
        return owner == null ? null : "id".equals(key) ? owner.getPkValue() : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        IDataEntityProperty p = "id".equals(key) ? type.getPrimaryKey() : type.findProperty(key);
        String entry = entryOf(key);
        int index = entry == null ? 0 : row >= 0 ? row : getEntryCurrentRowIndex(entry);
        DynamicObject owner = owner(key, index);
        Object newValue = convert(p, value);
        ChangeData[] changes = {new ChangeData(index, owner.get(key), newValue)};
        if (initLevel == 0) {
            before.accept(new PropertyChangedArgs(p, changes));
        }
        owner.set(key, newValue);
        if (initLevel == 0) {
            dataChanged = true;
            listener.accept(new PropertyChangedArgs(p, changes));
        }
    }

    private static Object convert(IDataEntityProperty p, Object value) {
        if (p instanceof MulBasedataProp) {
            if (value instanceof MulBasedataDynamicObjectCollection) {
                return value;
            }
            MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection(null);
            Collection<?> items = value == null ? java.util.List.of() : value instanceof Object[] ? Arrays.asList((Object[]) value)
                    : value instanceof Collection ? (Collection<?>) value : java.util.List.of(value);
            for (Object item : items) {
                DynamicObject base = baseData((BasedataProp) p, item);
                if (base != null) {
                    DynamicObject row = new DynamicObject(null);
                    row.set("fbasedataid_id", base.getPkValue());
                    row.set("fbasedataid", base);
                    rows.add(row);
                }
            }
            return rows;
        }
        if (p instanceof BasedataProp) {
            return baseData((BasedataProp) p, value);
        }
        if (value == null || p == null) {
            return value;
        }
        Class<?> type = p.getPropertyType();
        if (type == BigDecimal.class && !(value instanceof BigDecimal)) {
            return new BigDecimal(value.toString());
        }
        if (type == Long.class && value instanceof Number) {
            return ((Number) value).longValue();
        }
        return type == String.class ? value.toString() : value;
    }

    private static DynamicObject baseData(BasedataProp p, Object value) {
        if (value == null || value instanceof DynamicObject || "".equals(value)) {
            return "".equals(value) ? null : (DynamicObject) value;
        }
        return DataStore.get(p.getBaseEntityId(), value);
    }

    /** The entry a field belongs to; null for a header field. */
    public String entryOf(String key) {
        for (DynamicProperty p : type.getProperties()) {
            if (p instanceof EntryProp && ((EntryProp) p).getItemType().getProperties().stream().anyMatch(f -> f.getName().equals(key))) {
                return p.getName();
            }
        }
        return null;
    }

    private DynamicObject owner(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row >= 0 ? row : getEntryCurrentRowIndex(entry);
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return dataEntity.getDynamicObjectCollection(entry);
    }

    @Override
    public int getEntryRowCount(String entry) {
        return getEntryEntity(entry).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        return currentRows.getOrDefault(entry, getEntryRowCount(entry) > 0 ? 0 : -1);
    }

    /** Focuses a row of an entry. */
    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int createNewEntryRow(String entry) {
        EntityType itemType = ((EntryProp) type.findProperty(entry)).getItemType();
        getEntryEntity(entry).add(itemType.createInstance());
        return getEntryRowCount(entry) - 1;
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        currentRows.remove(entry);
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel--;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }
}
