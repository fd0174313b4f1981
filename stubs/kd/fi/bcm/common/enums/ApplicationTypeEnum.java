// Stand-in for the BCM product's applications: app number and bcm_model.reporttype index.
package kd.fi.bcm.common.enums;

public enum ApplicationTypeEnum {
    CM("bcm", "1"), RPT("rpt", "2");

    public final String appnum;
    private final String index;

    ApplicationTypeEnum(String appnum, String index) {
        this.appnum = appnum;
        this.index = index;
    }

    public String getOIndex() {
        return index;
    }

    public static ApplicationTypeEnum getEnumByNumber(String appnum) {
        for (ApplicationTypeEnum app : values())
            if (app.appnum.equals(appnum))
                return app;
        return null;
    }
}
