/*
 * Tests ReportToVoucherMsService over rows loaded from reporttovoucher.json before each test.
 * execute lists the reports of orgs given by number, where a ledger number such as GL01 maps to
 * its org. isAuditted answers, per org, book, year and period, whether a report or a submitted
 * process blocks. It comes in a string-period form, a date form, a map form that also returns a
 * message, and a batch form. Some tests add or edit rows first, such as CM018 preset parameters or
 * bcm_checkledgersetting rows, to reach cases the data file lacks.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class ReportToVoucherMsServiceTest {

    private final ReportToVoucherMsService service = (ReportToVoucherMsService) ServiceFactoryImpl.getService("ReportToVoucherMsService");

    @BeforeEach
    void load() throws IOException {
        DataStore.load(JSON.parseObject(new String(getClass().getResourceAsStream("/reporttovoucher.json").readAllBytes(), StandardCharsets.UTF_8)));
    }

    /**
     * Saves rows given as an entity name mapped to an array of rows, each converted with
     * DataStore.toValue. fastjson's parser accepts the single quotes the tests use.
     */
    private static void add(String json) {
        JSON.parseObject(json).forEach((entity, rows) -> ((JSONArray) rows).forEach(row -> DataStore.save((DynamicObject) DataStore.toValue(entity, row))));
    }

    /**
     * First day of a month of 2024. Months are counted from 1 here, while GregorianCalendar counts
     * them from 0, so day(3) is 1 March 2024.
     */
    private static Date day(int month) {
        return new GregorianCalendar(2024, month - 1, 1).getTime();
    }

    /**
     * Calls the map form for year 2024. org is typed Object so a test can pass a value that is not
     * a string.
     */
    private Map<String, Object> check(Object org, String period, Date date) {
        Map<String, Object> param = new HashMap<>();
        param.put("org", org);
        param.put("year", "2024");
        param.put("period", period);
        param.put("date", date);
        return service.isAuditted(param);
    }

    @Test
    void executeListsTheReportsOfTheMappedOrgs() {
        // GL01 answers for E01 and E02 is used as given; each gives one report, and its status is
        // listed in that order.
        JSONObject answer = JSON.parseObject(service.execute("{\"model\":\"M01\",\"orgs\":[\"GL01\",\"E02\"],\"year\":\"2024\",\"period\":\"3\"}"));
        assertTrue(answer.getBooleanValue("success"));
        assertEquals(List.of("E01:C", "E02:B"), answer.getJSONArray("data").stream()
                .map(r -> ((JSONObject) r).getString("entity") + ":" + ((JSONObject) r).getString("reportstatus")).toList());
        // An unknown model gives success false.
        assertFalse(JSON.parseObject(service.execute("{\"model\":\"M09\"}")).getBooleanValue("success"));
    }

    @Test
    void stringPeriodFindsReportedReportsAndSubmittedProcesses() {
        // String period: E01 is blocked in period 3 but not 4, E02 the other way round, and GL01
        // answers as E01. E03 and the unknown E09 are not blocked.
        assertTrue(service.isAuditted("E01", "B1", "2024", "3"));
        assertTrue(service.isAuditted("GL01", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E01", "B1", "2024", "4"));
        assertTrue(service.isAuditted("E02", "B1", "2024", "4"));
        assertFalse(service.isAuditted("E02", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E03", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E09", "B1", "2024", "3"));
    }

    @Test
    void stringPeriodGoesOnPastWhatDoesNotBlock() {
        // model 16 has no members and comes before model 1 in the settings' map
        add("{'epbs_preset_param':[{'number':'CM018','entryentity':[{'model':16,'params':'{\"checkreport\":true,\"processselection\":\"1\"}'}]}]}");
        // The added CM018 entry for model 16 does not end the search, so E01 is still found
        // blocked through model 1.
        assertTrue(service.isAuditted("E01", "B1", "2024", "3"));
        // A template with ischeckstatus 1, plus a status C report of it, makes E03 blocked too,
        // where it was open before.
        add("{'bcm_templateentity':[{'id':72,'number':'T02','ischeckstatus':'1'}],'bcm_reportentity':[{'id':87,'entity':23,'fyear':41,'period':53,'scene':31,'template':{'id':72,'number':'T02'},'reportstatus':'C'}]}");
        assertTrue(service.isAuditted("E03", "B1", "2024", "3"));
        // Turning ischeckstatus off on every template and moving the first merge control row to
        // org 11 and period 53 still leaves E01 blocked.
        DataStore.rows("bcm_templateentity").forEach(t -> t.set("ischeckstatus", "0"));
        DataStore.rows("bcm_mergecontrolentity").get(0).set("org", 11L);
        DataStore.rows("bcm_mergecontrolentity").get(0).set("period", 53L);
        assertTrue(service.isAuditted("E01", "B1", "2024", "3"));
    }

    @Test
    void completedReportsBlockUnlessOnlyCommittedOnesAreChosen() {
        // With processselection 2 in the first CM018 entry, E02 becomes blocked in period 3, which
        // the unchanged data leaves open.
        DataStore.rows("epbs_preset_param").get(0).getDynamicObjectCollection("entryentity").get(0).set("params", "{\"checkreport\":true,\"processselection\":\"2\"}");
        assertTrue(service.isAuditted("E02", "B1", "2024", "3"));
    }

    @Test
    void datePeriodChecksThatPeriodAndTheLaterOnes() {
        // With a date, the period of that month and the later ones are checked. E01's block in
        // period 3 holds from March but not April. E02's block in period 4 holds through April but
        // not May. The last day of March also finds E02's April block.
        assertTrue(service.isAuditted("E01", "B1", "2024", day(3)));
        assertFalse(service.isAuditted("E01", "B1", "2024", day(4)));
        assertTrue(service.isAuditted("E02", "B1", "2024", day(4)));
        assertFalse(service.isAuditted("E02", "B1", "2024", day(5)));
        assertTrue(service.isAuditted("E02", "B1", "2024", new GregorianCalendar(2024, 2, 31).getTime()));
        // A year that is not a number gives false instead of an error.
        assertFalse(service.isAuditted("E01", "B1", "20x4", day(3)));
    }

    @Test
    void currentYearChecksLaterPeriodsThatEndOnAnEarlierDay() {
        // Uses the real current year, so the test is skipped in January, when no month of this
        // year has ended.
        LocalDate today = LocalDate.now();
        assumeTrue(today.getMonthValue() > 1, "no period after January has ended yet");
        String year = String.valueOf(today.getYear());
        // Adds this year's fiscal-year member and a status C report for entity 21 in period M_M02.
        add("{'bcm_fymembertree':[{'id':43,'model':1,'number':'FY" + year + "'}],'bcm_reportentity':[{'id':88,'entity':21,'fyear':{'id':43,'number':'FY" + year
                + "'},'period':{'id':52,'number':'M_M02'},'scene':{'id':31,'number':'MRpt'},'currency':{'id':91,'number':'CNY'},'template':{'id':71,'number':'T01'},'reportstatus':'C'}]}");
        // A date of 31 January this year finds that later report, and the map form with period 9
        // also reports it as blocked.
        Date closing = new GregorianCalendar(today.getYear(), 0, 31).getTime();
        assertTrue(service.isAuditted("E01", "B1", year, closing));
        assertEquals(true, service.isAuditted(new HashMap<>(Map.of("org", "E01", "year", year, "period", "9", "date", closing))).get("status"));
    }

    @Test
    void mapFormSaysWhatBlocksReverseClosing() {
        // The map form returns status and a message naming what blocks: a report key for E01, and
        // period M_M04 with a submitted flow for E02.
        Map<String, Object> reported = check("E01", "3", day(3));
        assertEquals(true, reported.get("status"));
        assertTrue(reported.get("msg").toString().contains("M01_MRpt_FY2024_M_M03_CNY_E01_T01"));
        Map<String, Object> submitted = check("E02", "3", day(3));
        assertTrue(submitted.get("msg").toString().contains("M_M04") && submitted.get("msg").toString().contains("流程已提交"));
        // E02 in period 5 and E03 in period 3 are not blocked.
        assertEquals(false, check("E02", "5", day(5)).get("status"));
        assertEquals(false, check("E03", "3", day(3)).get("status"));
        // An org given as an Integer yields status true with a message that starts with the
        // parameter type error, so a wrong type is reported as blocking.
        Map<String, Object> wrongType = check(7, "3", day(3));
        assertEquals(true, wrongType.get("status"));
        assertTrue(wrongType.get("msg").toString().startsWith("参数类型异常"));
    }

    @Test
    void batchAnswersEachOrg() {
        // The batch form maps each org to its own answer, both for a string period and for a date.
        assertEquals(Map.of("E01", true, "E02", false, "E03", false), service.isAudittedBatch(List.of("E01", "E02", "E03"), "B1", "2024", "3"));
        assertEquals(Map.of("E01", false, "E02", true, "E03", false), service.isAudittedBatch(List.of("E01", "E02", "E03"), "B1", "2024", day(4)));
    }

    @Test
    void excludedOrgIsNotChecked() {
        // E04 is not blocked in any form while bcm_checkledgersetting holds its rows, and it
        // becomes blocked once they are deleted.
        assertFalse(service.isAuditted("E04", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E04", "B1", "2024", day(3)));
        assertEquals(false, check("E04", "3", day(3)).get("status"));
        DataStore.delete("bcm_checkledgersetting", new QFilter[0]);
        assertTrue(service.isAuditted("E04", "B1", "2024", "3"));
    }

    @Test
    void withoutACm018ModelNothingIsChecked() {
        // With no epbs_preset_param rows there is no CM018 model, so nothing blocks in any form.
        DataStore.delete("epbs_preset_param", new QFilter[0]);
        assertFalse(service.isAuditted("E01", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E01", "B1", "2024", day(3)));
        assertEquals(false, check("E01", "3", day(3)).get("status"));
    }
}
