/*
 * Decides whether a field change is a real one by comparing old and new values after reducing base
 * data to their primary keys. Decimals are compared by value.
 */
package kd.mpscmm.msbd.common.utils;

import java.math.BigDecimal;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;

public class CommonUtils {

    /**
     * Takes the old and new values from the change event and hands them to the two-value overload.
     */
    public static boolean isRealChanged(ChangeData changeData) {
        return isRealChanged(changeData.getOldValue(), changeData.getNewValue());
    }

    /**
     * Base data are compared by primary key and decimals by value, so 1.0 and 1.00 are no change.
     */
    public static boolean isRealChanged(Object oldValue, Object newValue) {
        if (oldValue instanceof DynamicObject) {
            oldValue = ((DynamicObject) oldValue).getPkValue();
        }
        if (newValue instanceof DynamicObject) {
            newValue = ((DynamicObject) newValue).getPkValue();
        }
        // This branch is used only when both sides are decimals. BigDecimal 1 against Integer 1
        // falls to Objects.equals and counts as changed. Two nulls count as unchanged.
        if (oldValue instanceof BigDecimal && newValue instanceof BigDecimal) {
            return ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) != 0;
        }
        return !Objects.equals(oldValue, newValue);
    }
}
