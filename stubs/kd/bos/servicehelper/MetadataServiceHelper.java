// Stand-in for the host platform: metadata service over the metadata registry.
package kd.bos.servicehelper;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MetadataServiceHelper {
    public static MainEntityType getDataEntityType(String key) {
        return EntityMetadataCache.getDataEntityType(key);
    }
}
