// Stand-in for the BCM product's system dimensions with their member tree entities.
package kd.fi.bcm.common.enums.dimension;

import kd.fi.bcm.common.cache.MemberReader;

public enum SysDimensionEnum {
    Scenario, Year, Period;

    public static SysDimensionEnum getEnumByNumber(String number) {
        return valueOf(number);
    }

    public String getMemberTreemodel() {
        return MemberReader.getMemberEntity(null, name());
    }
}
