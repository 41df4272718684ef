// Stand-in for the host platform: an entity or entry type with its properties, built from the metadata files.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Holds a type's name, caption, key and ordered properties; findProperty tries the key, then its
 * own properties, then the entries' item types, and createInstance seeds empty collections, false
 * booleans and, for non-main types, an id from one static counter.
 */
public class EntityType implements IDataEntityType {
    private static long nextRowId = 1;
    private String name;
    private LocaleString displayName;
    private DynamicProperty primaryKey;
    private final List<DynamicProperty> properties = new ArrayList<>();

    void define(String name, String displayName, DynamicProperty primaryKey) {
        this.name = name;
        this.displayName = new LocaleString(displayName);
        this.primaryKey = primaryKey;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public DynamicProperty getPrimaryKey() {
        return primaryKey;
    }

    /** Fields and entries, in metadata order. */
    public List<DynamicProperty> getProperties() {
        return properties;
    }

    /** A field or entry by key, searched here and then in the entries. */
    public IDataEntityProperty findProperty(String key) {
        if (primaryKey != null && primaryKey.getName().equals(key)) {
            return primaryKey;
        }
        for (DynamicProperty p : properties) {
            if (p.getName().equals(key)) {
                return p;
            }
        }
        for (DynamicProperty p : properties) {
            if (p instanceof EntryProp) {
                IDataEntityProperty found = ((EntryProp) p).getItemType().findProperty(key);
                if (found != null && found != ((EntryProp) p).getItemType().primaryKey) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public DynamicObject createInstance() {
        DynamicObject obj = new DynamicObject(this);
        if (!(this instanceof MainEntityType)) {
            obj.set("id", nextRowId++);
        }
        for (DynamicProperty p : properties) {
            if (p instanceof EntryProp) {
                obj.set(p.getName(), new DynamicObjectCollection(((EntryProp) p).getItemType()));
            } else if (p instanceof MulBasedataProp) {
                obj.set(p.getName(), new MulBasedataDynamicObjectCollection(null));
            } else if (p instanceof BooleanProp) {
                obj.set(p.getName(), Boolean.FALSE);
            }
        }
        return obj;
    }
}
