/*
 * Hands out a new, stateless AwsFpyService on every newInstance call.
 */
package kd.imc.rim.common.utils;

/**
 * 发票云服务
 */
public class AwsFpyService {

    public static AwsFpyService newInstance() {
        return new AwsFpyService();
    }
}
