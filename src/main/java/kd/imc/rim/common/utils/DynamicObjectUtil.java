package kd.imc.rim.common.utils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象工具
 */
public class DynamicObjectUtil {

    // The id of a referenced record, or a number or numeric string, as Long; null for null.
    public static Long getDynamicObjectLongValue(Object value) {
        if (value instanceof DynamicObject) {
            return getDynamicObjectLongValue(((DynamicObject) value).get("id"));
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? null : Long.valueOf(String.valueOf(value).trim());
    }
}
