/*
 * Checks that getLinkParam resolves each formula's member codes over the commParam memberMap and
 * gives one link per formula key. A formula listed in linkTemplate uses that template id.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.fi.bcm.ServiceFactoryImpl;

class VFormulaLinkMsServiceTest {

    @Test
    void getLinkParam() throws Exception {
        AdjustMsServiceTest.load("/members.json");
        VFormulaLinkMsService service = (VFormulaLinkMsService) ServiceFactoryImpl.getService("VFormulaLinkMsService");
        List<Map<String, Object>> links = service.getLinkParam("{\"commParam\":{\"model\":1L,\"memberMap\":{\"Entity\":\"E01\",\"Scenario\":\"Actual\","
                + "\"Year\":\"FY2024\",\"Period\":\"M06\",\"Currency\":\"CNY\"}},\"param\":{\"f1\":[\"E.G_E02\",\"C.USD\"],\"f2\":[\"S.Budget\"]},"
                + "\"linkTemplate\":{\"f2\":83L}}");
        // The result order is not relied on; sorting by template id puts f1's link first and f2's
        // second.
        links.sort(Comparator.comparing(l -> (Long) l.get("tem")));
        // f1 overrides the entity with E.G_E02 and the currency with USD, and keeps the map's
        // scenario, year and period. f2 overrides only the scenario, with Budget, and gets
        // template 83 from linkTemplate.
        assertEquals(List.of(13L, 41L, 52L, 62L, 72L, 82L), List.of(links.get(0).get("entity"), links.get(0).get("scene"),
                links.get(0).get("fyear"), links.get(0).get("period"), links.get(0).get("currency"), links.get(0).get("tem")));
        assertEquals(List.of(12L, 42L, 71L, 83L), List.of(links.get(1).get("entity"), links.get(1).get("scene"), links.get(1).get("currency"), links.get(1).get("tem")));
    }
}
