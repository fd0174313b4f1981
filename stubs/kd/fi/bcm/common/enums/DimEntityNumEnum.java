// Stand-in for the BCM product's member tree entity of each system dimension.
package kd.fi.bcm.common.enums;

public enum DimEntityNumEnum {
    ENTITY("Entity", "bcm_entitymembertree"), SCENARIO("Scenario", "bcm_scenemembertree"), YEAR("Year", "bcm_fymembertree"),
    PERIOD("Period", "bcm_periodmembertree"), CURRENCY("Currency", "bcm_currencymembertree");

    private final String number;
    private final String entityNum;

    DimEntityNumEnum(String number, String entityNum) {
        this.number = number;
        this.entityNum = entityNum;
    }

    public static String getEntieyNumByNumber(String number) {
        for (DimEntityNumEnum e : values())
            if (e.number.equals(number))
                return e.entityNum;
        return null;
    }
}
