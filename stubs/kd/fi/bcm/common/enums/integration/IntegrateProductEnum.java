// Stand-in for the BCM product's integration source products (bcm_isscheme.issrc.number); DI ones are flagged.
package kd.fi.bcm.common.enums.integration;

public enum IntegrateProductEnum {
    DIProduct("DI", true), EXCELIMPORTProduct("EXCELIMPORT", false), JQONLINEProduct("JQONLINE", false), JQProduct("JQ", false);

    private final String number;
    public final boolean isDI;

    IntegrateProductEnum(String number, boolean isDI) {
        this.number = number;
        this.isDI = isDI;
    }

    public String getNumber() {
        return number;
    }
}
