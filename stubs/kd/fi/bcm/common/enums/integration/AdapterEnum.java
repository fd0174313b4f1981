// Stand-in for the BCM product's integration query adapters: IERP2EASCSL sums the rows by org and account for EAS.
package kd.fi.bcm.common.enums.integration;

public enum AdapterEnum {
    IERP2EASCSL
}
