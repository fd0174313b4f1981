// Stand-in for the BCM product's member storage types (bcm_entitymembertree.storagetype).
package kd.fi.bcm.common.enums;

public enum StorageTypeEnum {
    STORAGE("1"), SHARE("2"), DYNAMIC("3");

    public final String index;

    StorageTypeEnum(String index) {
        this.index = index;
    }

    public String getOIndex() {
        return index;
    }
}
