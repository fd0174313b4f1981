// Stand-in for the BCM product's log factory.
package kd.fi.bcm.common.log;

public class BcmLogFactory {

    public static WatchLogger getWatchLogInstance(Class<?> type) {
        return new WatchLogger(type);
    }

    public static WatchLogger getWatchLogInstance(boolean watch, Class<?> type) {
        return new WatchLogger(type);
    }
}
