/*
 * Exercises AdjustMsService and AdjustWSMsgProcessService against DataStore, reloaded from
 * adjust.json before each test. params builds the shared model, scenario, year and period context.
 * bills reads stored bcm_rptadjust rows, so a test can check what a call saved, changed or
 * removed. The cases cover carrying entries forward; audit, copy and delete by id; automatic
 * generation over an org tree; building from maps; and websocket dispatch. Refusals cover archived
 * periods, unknown orgs and missing rights.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.ServiceFactoryImpl;

class AdjustMsServiceTest {

    /**
     * Ids of the model, scenario, FY2024 and M01 used as the default context. The next period is
     * 5000000032 and the next year 5000000022, as continueEntry's checks show.
     */
    static final long MODEL = 5000000001L, SCENE = 5000000011L, FY2024 = 5000000021L, M01 = 5000000031L;
    AdjustMsService service = (AdjustMsService) ServiceFactoryImpl.getService("AdjustMsService");

    /**
     * Static so that other test classes can load their own JSON resources into DataStore through
     * it; the resource is read as UTF-8.
     */
    static void load(String resource) throws IOException {
        DataStore.load(JSON.parseObject(new String(AdjustMsServiceTest.class.getResourceAsStream(resource).readAllBytes(), StandardCharsets.UTF_8)));
    }

    /**
     * Reloads before every test, since tests save, audit, copy or delete bills.
     */
    @BeforeEach
    void fill() throws IOException {
        load("/adjust.json");
    }

    /**
     * The extra arguments are read as key, value pairs. An odd count throws
     * ArrayIndexOutOfBoundsException on the last key. The map is a mutable HashMap copy so pairs
     * can be added; for example params("pkList", List.of(202L)) gives the four context keys plus
     * pkList.
     */
    static Map<String, Object> params(Object... more) {
        Map<String, Object> p = new HashMap<>(Map.of("model", MODEL, "scenario", SCENE, "year", FY2024, "period", M01));
        for (int i = 0; i < more.length; i += 2)
            p.put((String) more[i], more[i + 1]);
        return p;
    }

    /**
     * Reads the store directly, so assertions see what the service saved rather than what it
     * returned.
     */
    static List<DynamicObject> bills(QFilter filter) {
        return DataStore.find("bcm_rptadjust", filter.toArray());
    }

    @Test
    void continueEntryCarriesToNextPeriodAndYear() {
        // Both carried bills are counted. Bill 201 lands in the next period of the same year,
        // while 202 moves to M01 of the next year.
        Map<String, Object> res = service.continueEntry(params());
        assertEquals(2, res.get("successCount"));
        assertEquals(1, bills(new QFilter("sourceid", "=", 201L).and("period", "=", 5000000032L).and("year", "=", FY2024)).size());
        assertEquals(1, bills(new QFilter("sourceid", "=", 202L).and("year", "=", 5000000022L).and("period", "=", M01)).size());
    }

    @Test
    void auditCopyAndDeleteWorkOnTheChosenEntries() {
        // Bill 201 exists; 999 does not. billCount therefore counts both requested ids,
        // successCount only the audited one, and detailMsg holds the not-found text.
        Map<String, Object> audit = service.audit(params("pkList", List.of(201L, 999L)));
        assertEquals(1, audit.get("successCount"));
        assertEquals(2, audit.get("billCount"));
        // An audited bill has status C.
        assertEquals("C", bills(new QFilter("id", "=", 201L)).get(0).getString("status"));
        assertTrue(audit.get("detailMsg").toString().contains("调整分录不存在"));

        // The copy records 202 as its sourceid, and its number begins with ADJ-002. Only seven
        // characters are compared, so any suffix passes.
        assertEquals(1, service.copy(params("pkList", List.of(202L))).get("successCount"));
        assertEquals("ADJ-002", bills(new QFilter("sourceid", "=", 202L)).get(0).getString("number").substring(0, 7));

        Map<String, Object> delete = service.deleteAutoEntry(params("pkList", List.of(202L)));
        assertEquals(0, delete.get("successCount"));
        assertTrue(delete.get("detailMsg").toString().contains("不是自动生成"));
    }

    @Test
    void createAutoAdjustForTheOrgTreeThenDeleteIt() {
        // Generation for org 101 with scope 1, asking for elimination entries only, yields three
        // bills. Each is marked isauto and linked to rule 301.
        Map<String, Object> res = service.createAutoAdjust(params("org", 101L, "scope", 1, "isCreateAdjust", false, "isCreateElim", true));
        assertEquals(3, res.get("successCount"));
        assertEquals(3, res.get("billCount"));
        List<DynamicObject> auto = bills(new QFilter("isauto", "=", true).and("rule", "=", 301L));
        assertEquals(3, auto.size());
        assertEquals(2, auto.get(0).getDynamicObjectCollection("entryentity").size());

        // Deleting one generated bill succeeds and leaves two auto bills.
        Map<String, Object> delete = service.deleteAutoEntry(params("pkList", List.of(auto.get(0).getLong("id"))));
        assertEquals(1, delete.get("successCount"));
        assertEquals(2, bills(new QFilter("isauto", "=", true)).size());
    }

    @Test
    void buildAdjustWithMapSavesBalancedEntries() {
        // NEW-1 has debit 5 against credit 5 and is saved. NEW-2 has one debit of 5 and no credit,
        // so it is reported as unbalanced while success stays true.
        Map<String, Object> res = service.buildAdjustWithMap(params(), List.of(
                Map.of("number", "NEW-1", "entity", 102L, "entryentity", List.of(Map.of("debit", 5, "credit", 0), Map.of("debit", 0, "credit", 5))),
                Map.of("number", "NEW-2", "entity", 102L, "entryentity", List.of(Map.of("debit", 5, "credit", 0)))));
        assertEquals(true, res.get("success"));
        assertEquals(1, res.get("successCount"));
        assertEquals("NEW-1", ((List<Map<String, Object>>) res.get("billList")).get(0).get("number"));
        assertEquals("调整分录借贷不平衡。", ((List<Map<String, Object>>) res.get("errorMsg")).get(0).get("msg"));
        // The saved bill takes its period from the context and keeps both of its entry lines.
        assertEquals(2, bills(new QFilter("number", "=", "NEW-1").and("period", "=", M01)).get(0).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void refusals() {
        // The lock row stores scenario, year and period as numbers rather than ids. With archived
        // set, audit names the scope Actual_FY2024_M_M01 and auto generation reports archiving.
        DynamicObject lock = BusinessDataServiceHelper.newDynamicObject("bcm_lockscope");
        lock.set("model", MODEL);
        lock.set("scenario", "Actual");
        lock.set("year", "FY2024");
        lock.set("period", "M_M01");
        lock.set("archived", true);
        SaveServiceHelper.save(new DynamicObject[] {lock});
        assertTrue(service.audit(params("pkList", List.of(201L))).get("errorMsg").toString().contains("Actual_FY2024_M_M01"));
        assertTrue(service.createAutoAdjust(params("org", 101L)).get("errorMsg").toString().contains("归档"));
        // An empty head list yields success false.
        assertEquals(false, service.buildAdjustWithDynamic(params(), List.of(), Map.of()).get("success"));

        // With the lock rows removed, the next call is judged on the org alone, and org 404 is not
        // in the data.
        DataStore.delete("bcm_lockscope", null);
        assertEquals("组织不存在。", service.createAutoAdjust(params("org", 404L, "scope", 1)).get("errorMsg"));

        // Under user 2, copy answers with the no-permission message and stores no copy of 201.
        kd.bos.context.RequestContext.get().setUserId("2");
        assertTrue(service.copy(params("pkList", List.of(201L))).get("errorMsg").toString().contains("没有该操作的权限"));
        assertEquals(0, bills(new QFilter("sourceid", "=", 201L)).size());
    }

    @Test
    void dealMsgDispatchesToTheOpenPage() {
        // The message names the main page, the consumer page and menu, and one refresh command for
        // ids 201 and 202. The first returned action lists their bill numbers, and one
        // bcm_adjustwsmsg row is stored.
        AdjustWSMsgProcessService ws = (AdjustWSMsgProcessService) ServiceFactoryImpl.getService("AdjustWSMsgProcessService");
        List<Object> actions = ws.dealMsg("{\"mainPageId\":\"main\",\"consumer\":{\"pageId\":\"p1\",\"applymenu\":\"bcm_adjustoffset_entry\"},"
                + "\"commandList\":[{\"type\":\"refresh\",\"ids\":[201,202]}]}");
        assertEquals(List.of("ADJ-001", "ADJ-002"), ((Map<String, Object>) actions.get(0)).get("numbers"));
        assertEquals(1, DataStore.find("bcm_adjustwsmsg", null).size());
        // A message for page p9 with no command list yields null rather than an empty list.
        assertNull(ws.dealMsg("{\"mainPageId\":\"main\",\"consumer\":{\"pageId\":\"p9\",\"applymenu\":\"bcm_adjustoffset_entry\"}}"));
    }
}
