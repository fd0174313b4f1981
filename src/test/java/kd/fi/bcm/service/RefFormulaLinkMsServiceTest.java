/*
 * Tests how the seven arguments of a link formula become a link target. The ids in commParam fill
 * in any dimension whose argument is empty. Each lookup failure raises its own message.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.bcm.ServiceFactoryImpl;

class RefFormulaLinkMsServiceTest {

    private final RefFormulaLinkMsService service = (RefFormulaLinkMsService) ServiceFactoryImpl.getService("RefFormulaLinkMsService");

    @BeforeEach
    void load() throws Exception {
        AdjustMsServiceTest.load("/members.json");
    }

    /**
     * Wraps the formula arguments as list f inside param, with fixed commParam ids for model 1 and
     * each dimension. Each argument is a JSON string, escaped again where the formula value itself
     * is quoted.
     */
    private List<Map<String, Object>> link(String params) {
        return service.getLinkParam("{\"commParam\":{\"model\":1L,\"Entity\":12L,\"Scenario\":41L,\"Year\":52L,\"Period\":62L,\"Currency\":71L},"
                + "\"param\":{\"f\":[" + params + "]}}");
    }

    @Test
    void getLinkParam() {
        // Arguments in order are entity, two empty ones, period, currency, template and cell. The
        // empty scene falls back to the commParam scenario 41, while E02, M01 and USD map to ids
        // of their own.
        Map<String, Object> link = link("\"\\\"E02\\\"\",\"\",\"\",\"\\\"M01\\\"\",\"\\\"USD\\\"\",\"\\\"T1\\\"\",\"\\\"B2\\\"\"").get(0);
        assertEquals(List.of(13L, 41L, 61L, 72L, 81L, "B2"), List.of(link.get("entity"), link.get("scene"), link.get("period"),
                link.get("currency"), link.get("tem"), link.get("cell")));
        // Unquoted T1 with cell C3 gives template 82, where the quoted T1 with cell B2 above gives
        // 81.
        assertEquals(82L, link("\"\",\"\",\"\",\"\",\"\",\"T1\",\"C3\"").get(0).get("tem"));
    }

    @Test
    void refusals() {
        // Each case expects the exact message: unknown org, unknown period, unknown template, and
        // disabled template T2.
        String[][] cases = {{"\"E99\",\"\",\"\",\"\",\"\",\"T1\",\"\"", "未查询到对应组织，请检查联查公式。"},
                {"\"\",\"\",\"\",\"M99\",\"\",\"T1\",\"\"", "未查询到对应期间，请检查联查公式。"},
                {"\"\",\"\",\"\",\"\",\"\",\"N1\",\"\"", "未查询到对应模板，请检查联查公式。"},
                {"\"\",\"\",\"\",\"\",\"\",\"T2\",\"\"", "模板已被禁用，如需要请联系管理员。"}};
        for (String[] c : cases)
            assertEquals(c[1], assertThrows(InvocationTargetException.class, () -> link(c[0])).getCause().getMessage());
    }
}
