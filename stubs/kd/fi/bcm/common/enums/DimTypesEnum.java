// Stand-in for the BCM product's system dimension numbers.
package kd.fi.bcm.common.enums;

public enum DimTypesEnum {
    ENTITY("Entity"), SCENARIO("Scenario"), YEAR("Year"), PERIOD("Period"), CURRENCY("Currency");

    private final String number;

    DimTypesEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
