/*
 * Builds serialized CRCondition strings used as default source filters, reads their description
 * back, and trims an entry prefix from a field key. Each get*FilterJson method passes fixed rows
 * to buildConditionJson. That method fills a FilterCondition and a matching readable description.
 * getConditionExprDesc is the reverse for the description only.
 */
package kd.mpscmm.msbd.pricemodel.business.helper.advanceprice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.property.EntryProp;

/**
 * Default source filters of a price control row, each a condition JSON in the form the condition dialog returns.
 */
public class AdvancedPricingHelper {

    /**
     * Two rows, so the description is "billstatus = C AND enable = 1".
     */
    public static String getPriceListFilterJson() {
        return buildConditionJson(new SimpleFilterRow("billstatus", "=", "C"), new SimpleFilterRow("enable", "=", "1"));
    }

    public static String getContractFilterJson() {
        return buildConditionJson(new SimpleFilterRow("billstatus", "=", "C"));
    }

    public static String getBaseDataFilterJson() {
        return buildConditionJson(new SimpleFilterRow("enable", "=", "1"));
    }

    public static String getBillFilterJson() {
        return buildConditionJson(new SimpleFilterRow("billstatus", "=", "C"));
    }

    /**
     * Only the description is read back. The filter rows in the JSON are ignored.
     */
    public static String getConditionExprDesc(String conditionJson) {
        CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
        return condition.getExprDesc();
    }

    /**
     * Each row goes both into the filter and into the text "field compare value". The texts are
     * joined with " AND ", and the tests compare against that exact string.
     */
    private static String buildConditionJson(SimpleFilterRow... rows) {
        FilterCondition filter = new FilterCondition();
        List<String> descriptions = new ArrayList<>(rows.length);
        for (SimpleFilterRow row : rows) {
            filter.getFilterRow().add(row);
            descriptions.add(row.getFieldName() + " " + row.getCompareType() + " " + row.getValue());
        }
        CRCondition condition = new CRCondition();
        condition.setFilterCondition(filter);
        condition.setExprDesc(String.join(" AND ", descriptions));
        return SerializationUtils.toJsonString(condition);
    }

    /**
     *
     * 描述：分录字段截取
     *
     * @param fieldKey
     *            字段key
     * @param mainType
     *            主实体
     * @return
     */
    public static String subEntryField(String fieldKey, MainEntityType mainType) {
        // With no entity type there is no way to tell an entry from other fields, so the key is
        // returned as given.
        if (mainType == null) {
            return fieldKey;
        }
        String[] split = fieldKey.split("\\.");
        // A key without a dot splits into one segment and is returned unchanged.
        if (split.length > 1) {
            IDataEntityProperty tempProperty = mainType.findProperty(split[0]);
            // The first segment is dropped only when it names an entry: "billentry.sub.field"
            // becomes "sub.field". Any other dotted key is returned unchanged.
            if (tempProperty instanceof EntryProp) {
                List<String> list = new ArrayList<>(split.length);
                for (int i = 0; i < split.length; i++) {
                    list.add(split[i]);
                }
                // For example, "billentry.material.masterid" becomes "material.masterid" when
                // billentry is an entry.
                list.remove(0);// 去掉分录名
                fieldKey = StringUtils.join(list.toArray(),".");
            }
        }
        return fieldKey;
    }
}
