/*
 * Amount helpers: a shared zero and the conversion of any value to BigDecimal.
 */
package kd.imc.rim.common.utils;

import java.math.BigDecimal;

/**
 * 金额工具
 */
public class BigDecimalUtil {

    public static final BigDecimal ZERO = BigDecimal.ZERO;

    public static BigDecimal transDecimal(Object value) {
        // Non-BigDecimal values are parsed from their trimmed text, so null or non-numeric text
        // throws NumberFormatException.
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(String.valueOf(value).trim());
    }
}
