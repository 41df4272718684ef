// Stand-in for the host platform: the metadata registry, read from metadata/<key>.json on the class path.
package kd.bos.entity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MasterBasedataProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String key) {
        MainEntityType type = CACHE.get(key);
        if (type == null) {
            type = load(key);
            CACHE.put(key, type);
        }
        return type;
    }

    /** The keys of every metadata file in the class path folders. */
    public static TreeSet<String> getKeys() {
        TreeSet<String> keys = new TreeSet<>();
        try {
            Enumeration<URL> roots = EntityMetadataCache.class.getClassLoader().getResources("metadata");
            while (roots.hasMoreElements()) {
                for (String name : new File(roots.nextElement().toURI()).list()) {
                    if (name.endsWith(".json")) {
                        keys.add(name.substring(0, name.length() - 5));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("metadata not readable", e);
        }
        return keys;
    }

    private static MainEntityType load(String key) {
        InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream("metadata/" + key + ".json");
        if (in == null) {
            throw new IllegalArgumentException("no metadata for " + key);
        }
        JsonObject m;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            m = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String kind = text(m, "kind");
        MainEntityType type = "basedata".equals(kind) ? new BasedataEntityType()
                : "bill".equals(kind) ? new BillEntityType() : new MainEntityType();
        String table = text(m, "table");
        type.define(text(m, "appId"), table == null ? "" : table, m);
        define(type, m, table != null);
        return type;
    }

    private static void define(EntityType type, JsonObject m, boolean physical) {
        DynamicProperty pk = new LongProp();
        for (JsonElement f : array(m, "fields")) {
            JsonObject field = f.getAsJsonObject();
            DynamicProperty p = property(field);
            p.define(text(field, "key"), text(field, "name"), type, physical ? "f" + text(field, "key") : "");
            if ("id".equals(p.getName())) {
                pk = p;
            } else {
                type.getProperties().add(p);
            }
        }
        if (pk.getName() == null) {
            pk.define("id", "ID", type, physical ? "fid" : "");
        }
        type.define(text(m, "key"), text(m, "name"), pk);
        for (JsonElement e : array(m, "entries")) {
            JsonObject entry = e.getAsJsonObject();
            EntityType itemType = new EntityType();
            EntryProp p = new EntryProp(itemType);
            p.define(text(entry, "key"), text(entry, "name"), type, "");
            define(itemType, entry, physical);
            type.getProperties().add(p);
        }
    }

    private static DynamicProperty property(JsonObject field) {
        String entity = text(field, "entity");
        switch (text(field, "type")) {
            case "integer": return new IntegerProp();
            case "long": return new LongProp();
            case "bigint": return new BigIntProp();
            case "decimal": return new DecimalProp();
            case "boolean": return new BooleanProp();
            case "date": return new DateProp();
            case "combo": return new ComboProp();
            case "basedata": return new BasedataProp(entity);
            case "mulbasedata": return new MulBasedataProp(entity);
            case "material": return new MaterielProp(entity);
            case "masterbasedata": return new MasterBasedataProp(entity);
            default: return new TextProp();
        }
    }

    private static String text(JsonObject m, String key) {
        return m.has(key) ? m.get(key).getAsString() : null;
    }

    private static Iterable<JsonElement> array(JsonObject m, String key) {
        return m.has(key) ? m.getAsJsonArray(key) : new com.google.gson.JsonArray();
    }
}
