package kd.mpscmm.msbd.pricemodel.business.helper;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.MetadataServiceHelper;

public class DataSetHelper {

    /**
     * The property a dotted key names, e.g. "billentry.material.masterid": an entry step goes on in the same entity,
     * a base data step in the referenced entity. Null when any step is missing.
     */
    public static IDataEntityProperty findPropertys(MainEntityType entityType, String key) {
        if (entityType == null || StringUtils.isEmpty(key)) {
            return null;
        }
        String[] keys = key.split("\\.");
        MainEntityType currentType = entityType;
        IDataEntityProperty property = currentType.findProperty(keys[0]);
        for (int i = 1; i < keys.length && property != null; i++) {
            if (property instanceof BasedataProp) {
                currentType = MetadataServiceHelper.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            } else if (!(property instanceof EntryProp)) {
                return null;
            }
            property = currentType.findProperty(keys[i]);
        }
        return property;
    }
}
