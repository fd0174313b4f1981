// Stand-in for the BCM product's member ranges: which members around a member a range takes.
package kd.fi.bcm.common.enums;

import kd.bos.exception.KDBizException;

public enum RangeEnum {
    SELF(10), CHILDREN(20), SELF_CHILDREN(30), DESCENDANTS(40), SELF_DESCENDANTS(50);

    private final int value;

    RangeEnum(int value) {
        this.value = value;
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
}
