// Stand-in for the BCM product's scheme helper: the numbers of the DI (data integration) source products.
package kd.fi.bcm.business.integrationnew.bcmdimmap;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.fi.bcm.common.enums.integration.IntegrateProductEnum;

public class SchemeUtil {

    public static List<String> getDIProduct() {
        return Arrays.stream(IntegrateProductEnum.values()).filter(p -> p.isDI).map(IntegrateProductEnum::getNumber).collect(Collectors.toList());
    }
}
