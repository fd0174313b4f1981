// Stand-in for the BCM product's fact table fields: the measure fields of the OLAP fact rows (bcm_cubedata).
package kd.fi.bcm.common.enums;

public enum FacTabFieldDefEnum {
    FIELD_MONEY("FMONEY");

    private final String field;

    FacTabFieldDefEnum(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
