/*
 * Checks SearchData against the rows that IntegrationMsServiceTest.load puts in place. A found row
 * returns its amount and currency. An unknown org, a period without data or an unsupported data
 * type is refused with a message naming the cause.
 */
package kd.fi.bcm.service;

import static kd.fi.bcm.service.IntegrationMsServiceTest.map;
import static kd.fi.bcm.service.IntegrationMsServiceTest.refused;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.fi.bcm.ServiceFactoryImpl;

class AcctGetDataServiceTest {

    AcctGetDataService service = (AcctGetDataService) ServiceFactoryImpl.getService("AcctGetDataService");

    /**
     * orgName is always E plus the org id, so each refusal can be matched on that text.
     */
    Map<String, Object> search(int org, int period, String type) {
        return service.SearchData(map("year", 2024, "period", period, "entity", org, "orgName", "E" + org, "datasource", "1001", "datatype", type));
    }

    @Test
    void searchData() throws IOException {
        new IntegrationMsServiceTest().load();
        // The whole result map is compared, so any extra key would fail the test.
        assertEquals(Map.of("data", BigDecimal.valueOf(500.0), "currency", "RMB"), search(101, 1, "1"));
        assertEquals(BigDecimal.valueOf(20.0), search(102, 1, "4").get("data"));
        refused("E103", () -> search(103, 1, "1"));
        refused("E102", () -> search(102, 2, "1"));
        refused("取数类型", () -> search(102, 1, "9"));
    }
}
