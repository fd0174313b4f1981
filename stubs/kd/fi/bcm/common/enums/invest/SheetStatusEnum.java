// Stand-in for the BCM product's investment paper origin ("from" of bcm_invlimsheetentity):
// generated and stored by the system, or handled by hand.
package kd.fi.bcm.common.enums.invest;

public enum SheetStatusEnum {
    STORAGE("1"), HAND("2");

    private final String status;

    SheetStatusEnum(String status) {
        this.status = status;
    }

    public String status() {
        return status;
    }
}
