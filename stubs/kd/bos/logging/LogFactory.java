package kd.bos.logging;

/**
 * Stand-in for the platform's LogFactory.
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log(clazz.getSimpleName());
    }
}
