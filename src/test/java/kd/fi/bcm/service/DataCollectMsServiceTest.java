package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class DataCollectMsServiceTest {

    DataCollectMsService service = (DataCollectMsService) ServiceFactoryImpl.getService("DataCollectMsService");

    @Test
    void dataCollectWritesTheReportsOfTheDistributedTemplates() throws IOException {
        new IntegrationMsServiceTest().load();
        DataStore.rows("bcm_reportentity").clear();
        service.dataCollect("{\"model\":\"M1\",\"scenario\":\"ACT\",\"fy\":\"FY2024\",\"period\":\"M01\"}");
        service.dataCollect("{\"model\":\"M1\",\"scenario\":\"ACT\",\"fy\":\"FY2025\",\"period\":\"M01\",\"org\":[\"E01\"],\"template\":[\"T1\"]}");
        Set<String> reports = new TreeSet<>();
        DataStore.rows("bcm_reportentity").forEach(r -> r.getDynamicObjectCollection("collectdata").forEach(c -> reports.add(r.getString("entity.number")
                + " " + r.getString("fyear.number") + " " + r.getLong("template") + " " + c.getString("account") + "=" + c.getString("amount"))));
        assertEquals(Set.of("E01 FY2024 801 1001=130", "E01 FY2024 801 1002=50", "E01 FY2024 802 1002=50", "E02 FY2024 801 1001=70",
                "E02 FY2024 801 1002=0", "E01 FY2025 803 1001=0"), reports);
    }
}
