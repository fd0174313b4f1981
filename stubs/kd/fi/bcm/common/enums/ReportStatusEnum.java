// Stand-in for the BCM product's report statuses (bcm_reportentity.reportstatus).
package kd.fi.bcm.common.enums;

public enum ReportStatusEnum {
    COMPLETE("B"), COMMIT("C");

    private final String status;

    ReportStatusEnum(String status) {
        this.status = status;
    }

    public String status() {
        return status;
    }
}
