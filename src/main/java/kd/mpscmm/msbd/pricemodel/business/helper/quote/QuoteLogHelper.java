package kd.mpscmm.msbd.pricemodel.business.helper.quote;

import kd.bos.entity.MainEntityType;

public class QuoteLogHelper {

    /**
     * The business date field of a bill: "bizdate" where the type has it, else "createtime".
     */
    public static String getBizDateField(MainEntityType entityType) {
        return entityType.findProperty("bizdate") != null ? "bizdate" : "createtime";
    }
}
