// Stand-in for the BCM product's report area types: a dimension area or an extended-model (float) area.
package kd.fi.bcm.common.reportenum;

public enum ReportAreaEnum {
    DIM("1"), EXTEND("2");

    private final String number;

    ReportAreaEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
