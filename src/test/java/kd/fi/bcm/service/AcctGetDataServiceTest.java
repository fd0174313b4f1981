package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.bcm.ServiceFactoryImpl;

class AcctGetDataServiceTest {

    AcctGetDataService service = (AcctGetDataService) ServiceFactoryImpl.getService("AcctGetDataService");

    @BeforeEach
    void load() throws IOException {
        new IntegrationMsServiceTest().load();
    }

    static Map<String, Object> param(int org, int period, String type) {
        return new HashMap<>(Map.of("year", 2024, "period", period, "entity", org, "orgNum", "E" + org, "orgName", "E" + org,
                "datasource", "1001", "datatype", type));
    }

    @Test
    void searchDataGivesTheLedgerAmount() {
        assertEquals(Map.of("data", BigDecimal.valueOf(500.0), "currency", "Renminbi"), service.SearchData(param(101, 1, "1")));
        assertEquals(BigDecimal.valueOf(20.0), service.SearchData(param(102, 1, "4")).get("data"));
    }

    @Test
    void searchDataRefusals() {
        assertEquals("AIFS的“E103”组织没有设置启动期间。", IntegrationMsServiceTest.refusal(() -> service.SearchData(param(103, 1, "1"))));
        assertEquals("AIFS的“E102”组织没有设置启动期间。", IntegrationMsServiceTest.refusal(() -> service.SearchData(param(102, 2, "1"))));
        assertEquals("AIFS不存在该取数类型。", IntegrationMsServiceTest.refusal(() -> service.SearchData(param(102, 1, "9"))));
    }
}
