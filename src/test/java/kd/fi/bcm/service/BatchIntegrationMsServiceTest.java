package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class BatchIntegrationMsServiceTest {

    BatchIntegrationMsService service = (BatchIntegrationMsService) ServiceFactoryImpl.getService("BatchIntegrationMsService");

    @BeforeEach
    void load() throws IOException {
        new IntegrationMsServiceTest().load();
    }

    static Map<String, Object> param(String model, String scenario, String year) {
        return new HashMap<>(Map.of("model", model, "Scenario", scenario, "Year", year, "Period", "M01"));
    }

    /** "org;scheme:status" of every status row written. */
    static Set<String> runs() {
        Set<String> runs = new TreeSet<>();
        DataStore.rows("bcm_schedule_statuslog").stream().filter(r -> r.get("message") != null).forEach(r -> runs.add(
                r.getString("integrateexeclog.org.number") + ";" + r.getString("integrateexeclog.scheme.number") + ":" + r.getString("status")));
        return runs;
    }

    @Test
    void executeRunsTheAssignedSchemesOfTheYear() throws IOException {
        service.execute(param("M1", "ACT", "FY2024"));
        assertEquals(Set.of("E00;S1:3", "E01;S1:3", "E02;S1:4", "E03;S1:3"), runs());
        load();
        service.execute(param("M1", "ACT", "FY2025"));
        assertEquals(Set.of("E00;S1:3", "E01;S1:3", "E02;S1:3", "E03;S1:3", "E02;S2:3"), runs());
    }

    @Test
    void executeRefusesUnknownModelOrMember() {
        assertEquals("不存在编码为“M9”的体系。", IntegrationMsServiceTest.refusal(() -> service.execute(param("M9", "ACT", "FY2024"))));
        assertEquals("“Scenario维度”下不存在成员“BUD”。", IntegrationMsServiceTest.refusal(() -> service.execute(param("M1", "BUD", "FY2024"))));
    }
}
