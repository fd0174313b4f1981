// Stand-in for the hosting platform's logger.
package kd.bos.logging;

public interface Log {

    void info(String message);

    void warn(String message);

    void debug(String message);

    void error(Object message);

    void error(String message, Throwable t);
}
