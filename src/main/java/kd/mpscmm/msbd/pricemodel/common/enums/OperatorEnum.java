/*
 * A one-constant enum: CONFIGURED carries the string "configured", read through getValue.
 */
package kd.mpscmm.msbd.pricemodel.common.enums;

public enum OperatorEnum {

    CONFIGURED("configured");

    private final String value;

    OperatorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
