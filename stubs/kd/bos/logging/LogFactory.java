// Stand-in for the hosting platform's log factory: messages go to stderr (debug and info are dropped).
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log() {
            public void info(String message) {
            }

            public void debug(String message) {
            }

            public void warn(String message) {
                System.err.println("WARN " + type.getSimpleName() + ": " + message);
            }

            public void error(Object message) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message);
            }

            public void error(String message, Throwable t) {
                error(message + " " + t);
            }
        };
    }
}
