/*
 * Turns [caption, value] pairs into combo items, usable as a Consumer over pairs, and looks
 * captions up by value.
 */
package kd.mpscmm.msbd.pricemodel.common.enums;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.field.ComboItem;

/**
 * Turns [caption, value] pairs into combo items and finds an item's caption by its value.
 */
public class DynamicEnum implements Consumer<String[]> {

    /**
     * The caller's list is kept without copying, so accept adds straight into it.
     */
    private final List<ComboItem> items;

    public DynamicEnum(List<ComboItem> items) {
        this.items = items;
    }

    @Override
    public void accept(String[] pair) {
        // Index 0 is the caption and index 1 the value.
        items.add(new ComboItem(new LocaleString(pair[0]), pair[1]));
    }

    public String getValue(String value) {
        for (ComboItem item : items) {
            if (item.getValue().equals(value)) {
                return item.getCaption().getLocaleValue();
            }
        }
        // Returns null when no item has the given value, including a null argument.
        return null;
    }
}
