package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the platform's DynamicObject: one record of an entity.
 */
public class DynamicObject {

    /** Stand-in support: read by the in-memory store. */
    public final String entityName;
    public final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public Object get(String property) {
        return values.get(property);
    }

    public String getString(String property) {
        Object value = values.get(property);
        return value == null ? null : String.valueOf(value);
    }

    public Date getDate(String property) {
        return (Date) values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }
}
