// Stand-in for the BCM product's check source (what started a check).
package kd.fi.bcm.common.enums.chkcheck;

public enum ChkSourceEnum {
    MERGE
}
