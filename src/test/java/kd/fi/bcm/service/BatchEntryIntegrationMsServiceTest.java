package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.bcm.ServiceFactoryImpl;

class BatchEntryIntegrationMsServiceTest {

    BatchEntryIntegrationMsService service = (BatchEntryIntegrationMsService) ServiceFactoryImpl.getService("BatchEntryIntegrationMsService");

    @BeforeEach
    void load() throws IOException {
        new IntegrationMsServiceTest().load();
    }

    static Map<String, Object> param(String model, String year, String entity) {
        return new HashMap<>(Map.of("model", model, "Scenario", "ACT", "Year", year, "Period", "M01", "Entity", entity));
    }

    String refusal(Map<String, Object> param) {
        return IntegrationMsServiceTest.refusal(() -> service.execute(param));
    }

    @Test
    void executeRunsTheOrgsPrSchemes() {
        service.execute(param("M1", "FY2024", "E03"));
        assertEquals(Set.of("E03;S1:3"), BatchIntegrationMsServiceTest.runs());
    }

    @Test
    void executeRefusals() {
        assertEquals("编码“M9”的体系不存在，请检查体系编码参数。", refusal(param("M9", "FY2024", "E01")));
        assertEquals("成员编码“FY2030”不存在，请检查参数“Year”。", refusal(param("M1", "FY2030", "E01")));
        assertEquals("编码“E09”的组织不存在，请检查组织编码参数。", refusal(param("M1", "FY2024", "E09")));
        assertEquals("编码“E05”的组织是共享存储类型，不支持集成。", refusal(param("M1", "FY2024", "E05")));
        assertEquals("智能合并下该组织的流程状态为“已提交”，不允许调度", refusal(param("M1", "FY2024", "E02")));
    }
}
