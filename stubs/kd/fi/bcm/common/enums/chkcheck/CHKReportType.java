// Stand-in for the BCM product's check report type.
package kd.fi.bcm.common.enums.chkcheck;

public enum CHKReportType {
    mergecombine("MC");

    private final String sign;

    CHKReportType(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }
}
