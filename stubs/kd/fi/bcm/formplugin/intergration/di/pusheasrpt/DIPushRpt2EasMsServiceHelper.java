// Stand-in for the BCM product's DI push of report data to EAS (loaded by name): the cube's amounts through the
// integration query with the EAS adapter, summed by Entity and Account.
package kd.fi.bcm.formplugin.intergration.di.pusheasrpt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.fi.bcm.business.integration.IntegrationServiceHelper;
import kd.fi.bcm.common.enums.integration.AdapterEnum;

public class DIPushRpt2EasMsServiceHelper {

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> query(Map<String, Object> param) {
        Map<String, Object> filter = new HashMap<>(param);
        filter.put("adapter", AdapterEnum.IERP2EASCSL);
        return (List<Map<String, Object>>) IntegrationServiceHelper.execute(filter);
    }
}
