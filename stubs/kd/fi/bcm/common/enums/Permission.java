// Stand-in for the BCM product's permission enums: the permission a user holds on a member or a data row.
package kd.fi.bcm.common.enums;

public class Permission {

    public enum DataTypeEnum {
        NO(0), READ(1), WRITE(2);

        private final int value;

        DataTypeEnum(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public String getIndex() {
            return String.valueOf(value);
        }

        public static DataTypeEnum of(Object index) {
            for (DataTypeEnum perm : values())
                if (perm.getIndex().equals(String.valueOf(index)))
                    return perm;
            return NO;
        }
    }
}
