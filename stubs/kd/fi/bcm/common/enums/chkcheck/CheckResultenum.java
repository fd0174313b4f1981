// Stand-in for the BCM product's check result.
package kd.fi.bcm.common.enums.chkcheck;

public enum CheckResultenum {
    PASS, FAIL
}
