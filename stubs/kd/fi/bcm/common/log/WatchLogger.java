// Stand-in for the BCM product's logger with a stopwatch: messages go to the platform log.
package kd.fi.bcm.common.log;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class WatchLogger {

    private final Log log;
    private long start = System.currentTimeMillis();

    WatchLogger(Class<?> type) {
        log = LogFactory.getLog(type);
    }

    public void startWatch() {
        start = System.currentTimeMillis();
    }

    public void info(String message) {
        log.info(message);
    }

    public void infoEnd(String message) {
        log.info(message + " cost " + (System.currentTimeMillis() - start) + " ms");
    }

    public void debug(String message) {
        log.debug(message);
    }

    public void warn(String message) {
        log.warn(message);
    }

    public void error(Object message) {
        log.error(message);
    }

    public void error(String message, Throwable t) {
        log.error(message, t);
    }
}
