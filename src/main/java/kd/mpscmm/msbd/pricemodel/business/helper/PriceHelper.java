package kd.mpscmm.msbd.pricemodel.business.helper;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterCondition;

public class PriceHelper {

    /**
     * A filter condition from its JSON; null for blank or unreadable text.
     */
    public static FilterCondition convertStringToCondition(String conditionJson) {
        if (StringUtils.isBlank(conditionJson)) {
            return null;
        }
        try {
            return SerializationUtils.fromJsonString(conditionJson, FilterCondition.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The filter part of a full condition JSON (as the condition dialog returns it); null for blank or unreadable text.
     */
    public static FilterCondition convertFullStringToCondition(String conditionJson) {
        if (StringUtils.isBlank(conditionJson)) {
            return null;
        }
        try {
            CRCondition condition = SerializationUtils.fromJsonString(conditionJson, CRCondition.class);
            return condition == null ? null : condition.getFilterCondition();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
