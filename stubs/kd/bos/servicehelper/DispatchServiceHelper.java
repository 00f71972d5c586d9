package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Stand-in for the platform's service dispatch, playing the tenant's server: calls the method on a new
 * instance of the class that the system property named after the service gives.
 */
public class DispatchServiceHelper {

    @SuppressWarnings("unchecked")
    public static <T> T invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        try {
            Object service = Class.forName(System.getProperty(serviceName)).getDeclaredConstructor().newInstance();
            Method method = Arrays.stream(service.getClass().getMethods()).filter(m -> m.getName().equals(methodName)).findFirst().get();
            return (T) method.invoke(service, params);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
