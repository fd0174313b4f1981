// Stand-in for the BCM product's CM018 choice of which reports block reverse closing ("processselection").
package kd.fi.bcm.common.enums.config;

public enum ProcessSelectionEnum {
    REPORTCOMMIT("1");

    private final String value;

    ProcessSelectionEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
