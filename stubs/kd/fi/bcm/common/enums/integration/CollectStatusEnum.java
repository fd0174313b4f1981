// Stand-in for the BCM product's collection statuses (bcm_schedule_statuslog.status; 2 running, 8 queued).
package kd.fi.bcm.common.enums.integration;

public enum CollectStatusEnum {
    READY(1), SUCCESS(3), FAIL(4), COMPLETE(5);

    private final int value;

    CollectStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
