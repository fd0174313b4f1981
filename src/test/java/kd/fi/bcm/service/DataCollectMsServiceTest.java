/*
 * Runs two collections: the whole model for FY2024 M01, then org E01 with template T1 for FY2025.
 * It then compares the collected cells, each written as entity number, template id, account, = and
 * amount.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class DataCollectMsServiceTest {

    @Test
    void dataCollect() throws IOException {
        new IntegrationMsServiceTest().load();
        // Clearing bcm_reportentity first leaves only the rows written by these two calls.
        DataStore.rows("bcm_reportentity").clear();
        DataCollectMsService service = (DataCollectMsService) ServiceFactoryImpl.getService("DataCollectMsService");
        service.dataCollect("{'model':'M1','scenario':'ACT','fy':'FY2024','period':'M01'}");
        service.dataCollect("{'model':'M1','scenario':'ACT','fy':'FY2025','period':'M01','org':['E01'],'template':['T1']}");
        // TreeSet keeps each cell key once, and Set.equals compares the sets regardless of order.
        Set<String> cells = new TreeSet<>();
        DataStore.rows("bcm_reportentity").forEach(r -> r.getDynamicObjectCollection("collectdata").forEach(c -> cells.add(
                r.getString("entity.number") + r.getLong("template") + c.get("account") + "=" + c.get("amount"))));
        assertEquals(Set.of("E018011001=130", "E018011002=50", "E018021002=50", "E028011001=70", "E028011002=0", "E018031001=0"), cells);
    }
}
