// Stand-in for the BCM product's sample-enterprise model types (bcm_hwparam.type); LG integrates one org's PR schemes.
package kd.fi.bcm.common.enums;

public enum HWModelTypeEnum {
    LG;

    public String getNumber() {
        return name();
    }
}
