// Stand-in for the BCM product's template types (bcm_templateentity.templatetype).
package kd.fi.bcm.common.enums;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public enum TemplateTypeEnum {
    COMMON(1, true), DYNAMIC(2, true), MSN(3, false), OTHERWP(4, false);

    private final int type;
    private final boolean common;

    TemplateTypeEnum(int type, boolean common) {
        this.type = type;
        this.common = common;
    }

    /** The types of the templates that hold report data, as the stored text. */
    public static List<String> getCommonTemplateType() {
        return Arrays.stream(values()).filter(t -> t.common).map(t -> String.valueOf(t.type)).collect(Collectors.toList());
    }

    public int getType() {
        return type;
    }
}
