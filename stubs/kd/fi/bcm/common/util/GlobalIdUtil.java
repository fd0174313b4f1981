// Stand-in for the BCM product's global id generator: the store's id sequence.
package kd.fi.bcm.common.util;

import kd.bos.servicehelper.DataStore;

public class GlobalIdUtil {

    public static long genGlobalLongId() {
        return DataStore.newId();
    }
}
