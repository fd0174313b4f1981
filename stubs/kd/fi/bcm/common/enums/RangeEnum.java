// Stand-in for the BCM product's member ranges: which members around a member a range takes.
package kd.fi.bcm.common.enums;

import kd.bos.exception.KDBizException;

public enum RangeEnum {
    SELF(10, "Self", "本身"), CHILDREN(20, "Children", "下级"), SELF_CHILDREN(30, "IChildren", "本身及下级"),
    DESCENDANTS(40, "Descendants", "所有下级"), SELF_DESCENDANTS(50, "IDescendants", "本身及所有下级");

    private final int value;
    private final String number;
    private final String name;

    RangeEnum(int value, String number, String name) {
        this.value = value;
        this.number = number;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public static RangeEnum getRangeByVal(int value) {
        for (RangeEnum range : values())
            if (range.value == value)
                return range;
        throw new KDBizException("unknown range: " + value);
    }

    public static RangeEnum getRangeByNumberOrName(String numberOrName) {
        for (RangeEnum range : values())
            if (range.number.equalsIgnoreCase(numberOrName) || range.name.equals(numberOrName))
                return range;
        throw new KDBizException("unknown range: " + numberOrName);
    }
}
