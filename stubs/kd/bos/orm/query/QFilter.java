// Stand-in for the host platform: a filter of =, in, 1=1 and 1!=1 terms joined by and, evaluated on stored records.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class QFilter {
    private final String property;
    private final String compare;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public static QFilter of(String expression) {
        return new QFilter(null, expression.replace(" ", ""), null);
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public boolean test(DynamicObject obj) {
        boolean match;
        if (property == null) {
            match = "1=1".equals(compare);
        } else {
            // The compare operator is never read here, so every term matches by equal keys against
            // the value or any element of a collection or array, unlike the platform's QFilter,
            // which applies the operator it is given.
            String actual = DataStore.key(value(obj, property));
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            match = values.stream().anyMatch(v -> DataStore.key(v).equals(actual));
        }
        return match && ands.stream().allMatch(f -> f.test(obj));
    }

    public static boolean test(DynamicObject obj, QFilter... filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(obj));
    }

    /** The value a dotted property names on a record, walking base data references; "id" is the primary key. */
    public static Object value(DynamicObject obj, String path) {
        Object current = obj;
        for (String part : path.split("\\.")) {
            if (!(current instanceof DynamicObject)) {
                return null;
            }
            DynamicObject o = (DynamicObject) current;
            current = "id".equals(part) ? o.getPkValue() : o.get(part);
        }
        return current;
    }
}
