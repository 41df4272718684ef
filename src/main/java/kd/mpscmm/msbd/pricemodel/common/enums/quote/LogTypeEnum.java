/*
 * A one-constant enum: EXCEPTION carries the code "2", read through getValue.
 */
package kd.mpscmm.msbd.pricemodel.common.enums.quote;

public enum LogTypeEnum {

    EXCEPTION("2");

    private final String value;

    LogTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
