// Stand-in for the BCM product's template types (bcm_templateentity.templatetype) that the module names.
package kd.fi.bcm.common.enums;

public enum TemplateTypeEnum {
    MSN(5), OTHERWP(6);

    private final int type;

    TemplateTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
