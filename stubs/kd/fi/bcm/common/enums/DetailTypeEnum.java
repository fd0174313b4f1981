// Stand-in for the BCM product's kinds of member detail queries.
package kd.fi.bcm.common.enums;

public enum DetailTypeEnum {
    MEMBERPERM
}
