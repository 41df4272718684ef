// Stand-in for the host platform: the type of a form, bill or base data, with its metadata file.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends EntityType {
    private String appId;
    private String alias;
    private JsonObject metadata;

    void define(String appId, String alias, JsonObject metadata) {
        this.appId = appId;
        this.alias = alias;
        this.metadata = metadata;
    }

    public String getAppId() {
        return appId;
    }

    /** The table; empty for a form without one. */
    public String getAlias() {
        return alias;
    }

    /** The metadata file this type was built from (controls, plug-ins, operations). */
    public JsonObject getMetadata() {
        return metadata;
    }

    /** Every field of the header and the entries, by bare key. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(EntityType type, Map<String, IDataEntityProperty> fields) {
        for (DynamicProperty p : type.getProperties()) {
            if (p instanceof EntryProp) {
                collect(((EntryProp) p).getItemType(), fields);
            } else {
                fields.put(p.getName(), p);
            }
        }
    }
}
