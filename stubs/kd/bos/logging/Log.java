package kd.bos.logging;

/**
 * Stand-in for the platform's Log: writes to the console.
 */
public class Log {

    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String format, Object... args) {
        System.out.println("INFO " + name + " - " + String.format(format.replace("{}", "%s"), args));
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + " - " + message + ": " + e);
    }
}
