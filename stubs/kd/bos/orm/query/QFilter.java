package kd.bos.orm.query;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the platform's QFilter, with the operators "=" and "in" (a collection of values).
 * Values are compared as text, so 5, 5L and "5" are equal.
 */
public class QFilter {

    private final String property;
    private final String operator;
    private final Object value;

    public QFilter(String property, String operator, Object value) {
        this.property = property;
        this.operator = operator;
        this.value = value;
    }

    /** Stand-in support: whether a stored record passes this filter. */
    public boolean test(Map<String, Object> record) {
        String field = String.valueOf(record.get(property));
        if ("in".equals(operator)) {
            return ((Collection<?>) value).stream().anyMatch(v -> field.equals(String.valueOf(v)));
        }
        return value != null && field.equals(String.valueOf(value));
    }
}
