/*
 * Holds a fixed "\n" separator, the same on every platform.
 */
package kd.imc.rim.common.utils;

/**
 * 界面工具
 */
public class ViewUtil {

    public static final String LINE_SEPARATOR = "\n";
}
