/*
 * Tests the invest service against rows loaded from the invest.json resource before each test.
 * Each test calls one service method with a JSON text or a map. It then checks both the returned
 * payload (success flag, code, message, data or counts) and the rows the call left in the data
 * store, so a refusal is shown to write nothing. The service comes from ServiceFactoryImpl by name
 * and is cast to its type.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class InvestMsServiceTest {

    /**
     * Shared opening of every period-scoped request. It ends with a comma and no closing brace, so
     * each test appends its own period and fields and closes the object itself.
     */
    private static final String PERIOD = "{\"modelNum\":\"M1\",\"scenarioNum\":\"S1\",\"yearNum\":\"FY2024\",";
    private final InvestMsService service = (InvestMsService) ServiceFactoryImpl.getService("InvestMsService");

    @BeforeEach
    void load() throws Exception {
        DataStore.load(JSON.parseObject(new String(getClass().getResourceAsStream("/invest.json").readAllBytes(), StandardCharsets.UTF_8)));
    }

    /**
     * Counts the stored rows of an entity whose field equals the value; the tests use it to show
     * whether a call saved anything.
     */
    private static int count(String entity, String field, Object value) {
        return DataStore.find(entity, new QFilter(field, "=", value).toArray()).size();
    }

    @Test
    void addInvShareRelaSavesOrRefusesAll() {
        // One valid share relation for period M02, investor E00 and investee E01; the later
        // requests are built from it by text replacement.
        String ok = PERIOD + "\"periodNum\":\"M02\",\"investOrgNum\":\"E00\",\"investeeOrgNum\":\"E01\",\"shareRatio\":0.7}";
        assertTrue(JSON.parseObject(service.addInvShareRela("[" + ok + "]")).getBoolean("success"));
        assertEquals(1, count("bcm_invsharerela", "period", 41));
        // Swapping the investee for E09 gives a member the loaded data does not have, and the
        // refusal message below names it.
        String unknown = ok.replace("E01", "E09");
        // A batch holding one valid row (investor E02) and the unknown one. The count staying at 1
        // afterwards shows the valid row is not saved either, so the batch is saved whole or not
        // at all.
        JSONObject refused = JSON.parseObject(service.addInvShareRela("[" + ok.replace("E00", "E02") + "," + unknown + "]"));
        assertEquals("成员E09不存在。", refused.getString("message"));
        assertEquals(1, count("bcm_invsharerela", "period", 41));
    }

    @Test
    void recalculateRatioRelationAddsIndirectShares() {
        // Recalculating M01 returns four relations in data, and the stored relation from org 10 to
        // org 13 gets a total ratio of 0.4. compareTo is used so the scale of the stored decimal
        // does not matter.
        JSONObject result = JSON.parseObject(service.recalculateRatioRelation(PERIOD + "\"periodNum\":\"M01\"}"));
        assertEquals(4, result.getJSONArray("data").size());
        assertEquals(0, DataStore.find("bcm_invrelation", new QFilter("investorg", "=", 10).and("investeeorg", "=", 13).toArray())
                .get(0).getBigDecimal("totalratio").compareTo(new java.math.BigDecimal("0.4")));
    }

    @Test
    void copyFromAnotherPeriodCopiesOrRefusesEmptySource() {
        // Copies the M01 relations of FY2024 into M02 of the same year; the two rows then found
        // under period 41 are the copies.
        String copy = PERIOD + "\"periodNum\":\"M02\",\"sourceYearNum\":\"FY2024\",\"sourcePeriodNum\":\"M01\"}";
        assertEquals(200, JSON.parseObject(service.copyFromAnotherPeriod(copy)).getIntValue("code"));
        assertEquals(2, count("bcm_invrelation", "period", 41));
        // A source period M03 that holds no relations gives code 500 instead of an empty copy.
        assertEquals(500, JSON.parseObject(service.copyFromAnotherPeriod(copy.replace("M01", "M03"))).getIntValue("code"));
    }

    @Test
    void addInvRelationSavesOrRefusesBadRatio() {
        // A direct relation from E01 to E03 with ratio 0.55 is accepted with code 200, while the
        // same relation with 1.5 is refused with 400.
        String relation = PERIOD + "\"periodNum\":\"M01\",\"investOrgNum\":\"E01\",\"investeeOrgNum\":\"E03\",\"shareRatio\":0.55}";
        assertEquals(200, JSON.parseObject(service.addInvRelation(relation)).getIntValue("code"));
        assertEquals(1, count("bcm_invrelation", "investorg", 11));
        assertEquals(400, JSON.parseObject(service.addInvRelation(relation.replace("0.55", "1.5"))).getIntValue("code"));
    }

    @Test
    void generateInvestPaperForPermittedOpenOrgs() {
        // Clears the stored papers first, so the count of two at the end is only what this call
        // made.
        DataStore.delete("bcm_invlimsheetentity", null);
        // Takes ids, not numbers, for model, scenario, year and period. The data text reports per
        // org: E00 gets two papers, T01 and T02, while E02 is refused both as a merge node without
        // write rights and for a data period that is closed or not open.
        String result = JSON.parseObject(service.generateInvestPaper(
                "{\"modelId\":1,\"scenarioId\":20,\"yearId\":30,\"periodId\":40,\"orgNodes\":[10,11,12]}")).getString("data");
        assertTrue(result.contains("组织E00生成底稿2张：T01,T02"), result);
        assertTrue(result.contains("合并节点【E02】无权或只读不能生成底稿") && result.contains("组织E02数据期间已关闭或未开启"), result);
        assertEquals(2, DataStore.rows("bcm_invlimsheetentity").size());
        // A request missing scenarioId, yearId and periodId is refused with the message that
        // parameters must not be empty.
        assertEquals("参数不能为空", JSON.parseObject(service.generateInvestPaper("{\"modelId\":1,\"orgNodes\":[10]}")).getString("message"));
    }

    /**
     * Builds the map argument of createInvestPaperEntry from fixed model, scenario, year and
     * period ids, the given org id and the paper ids as a set. The HashMap copy is needed because
     * Map.of is immutable and put would throw; Set.of throws on a duplicate paper id.
     */
    private Map<String, Object> entry(long org, Long... papers) {
        Map<String, Object> param = new HashMap<>(Map.of("model", 1L, "scenario", 20L, "year", 30L, "period", 40L, "org", org));
        param.put("investPaperPks", Set.of(papers));
        return param;
    }

    @Test
    void createInvestPaperEntryMakesEliminations() {
        // Two papers for org 10 give two successes and three adjustment rows for that entity. The
        // adjustment numbered INV-60-E01 credits 800.0 on its second entry line, and two paper
        // rows end up marked from 2.
        Map<String, Object> result = service.createInvestPaperEntry(entry(10, 70L, 71L));
        assertEquals(2, result.get("successCount"), String.valueOf(result));
        assertEquals(3, count("bcm_rptadjust", "entity", 10));
        assertEquals("800.0", DataStore.find("bcm_rptadjust", new QFilter("number", "=", "INV-60-E01").toArray()).get(0)
                .getDynamicObjectCollection("entryentity").get(1).getString("credit"));
        assertEquals(2, count("bcm_invlimsheetentity", "from", "2"));
    }

    @Test
    void createInvestPaperEntryRefusals() {
        // Orgs 12, 13 and 11 are each refused for a different reason: a closed data period,
        // versioning not enabled, and an already submitted flow.
        assertTrue(service.createInvestPaperEntry(entry(12, 70L)).get("errorMsg").toString().contains("数据期间已关闭"));
        assertTrue(service.createInvestPaperEntry(entry(13, 70L)).get("errorMsg").toString().contains("未开启版本化"));
        assertTrue(service.createInvestPaperEntry(entry(11, 70L)).get("errorMsg").toString().contains("已提交"));
        // Deleting the user role rows with no filter leaves even org 10, which succeeds in the
        // test above, without permission.
        DataStore.delete("bcm_userrole", null);
        assertEquals("没有该操作的权限。", service.createInvestPaperEntry(entry(10, 70L)).get("errorMsg"));
        // None of the refused calls saved an adjustment with source invest.
        assertEquals(0, count("bcm_rptadjust", "source", "invest"));
    }
}
