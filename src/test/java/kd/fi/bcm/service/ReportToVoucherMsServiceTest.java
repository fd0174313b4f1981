package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class ReportToVoucherMsServiceTest {

    private final ReportToVoucherMsService service = (ReportToVoucherMsService) ServiceFactoryImpl.getService("ReportToVoucherMsService");

    @BeforeEach
    void load() throws IOException {
        DataStore.load(JSON.parseObject(new String(getClass().getResourceAsStream("/reporttovoucher.json").readAllBytes(), StandardCharsets.UTF_8)));
    }

    private static Date day(int month) {
        return new GregorianCalendar(2024, month - 1, 1).getTime();
    }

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
        JSONObject answer = JSON.parseObject(service.execute("{\"model\":\"M01\",\"orgs\":[\"GL01\",\"E02\"],\"year\":\"2024\",\"period\":\"3\"}"));
        assertTrue(answer.getBooleanValue("success"));
        assertEquals(List.of("E01:C", "E02:B"), answer.getJSONArray("data").stream()
                .map(r -> ((JSONObject) r).getString("entity") + ":" + ((JSONObject) r).getString("reportstatus")).toList());
        assertFalse(JSON.parseObject(service.execute("{\"model\":\"M09\"}")).getBooleanValue("success"));
    }

    @Test
    void stringPeriodFindsReportedReportsAndSubmittedProcesses() {
        assertTrue(service.isAuditted("E01", "B1", "2024", "3"));
        assertTrue(service.isAuditted("GL01", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E01", "B1", "2024", "4"));
        assertTrue(service.isAuditted("E02", "B1", "2024", "4"));
        assertFalse(service.isAuditted("E02", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E03", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E09", "B1", "2024", "3"));
    }

    @Test
    void datePeriodChecksThatPeriodAndTheLaterOnes() {
        assertTrue(service.isAuditted("E01", "B1", "2024", day(3)));
        assertFalse(service.isAuditted("E01", "B1", "2024", day(4)));
        assertTrue(service.isAuditted("E02", "B1", "2024", day(4)));
        assertFalse(service.isAuditted("E02", "B1", "2024", day(5)));
        assertFalse(service.isAuditted("E01", "B1", "20x4", day(3)));
    }

    @Test
    void mapFormSaysWhatBlocksReverseClosing() {
        Map<String, Object> reported = check("E01", "3", day(3));
        assertEquals(true, reported.get("status"));
        assertTrue(reported.get("msg").toString().contains("M01_MRpt_FY2024_M_M03_CNY_E01_T01"));
        Map<String, Object> submitted = check("E02", "3", day(3));
        assertTrue(submitted.get("msg").toString().contains("M_M04") && submitted.get("msg").toString().contains("流程已提交"));
        assertEquals(false, check("E02", "5", day(5)).get("status"));
        assertEquals(false, check("E03", "3", day(3)).get("status"));
        Map<String, Object> wrongType = check(7, "3", day(3));
        assertEquals(true, wrongType.get("status"));
        assertTrue(wrongType.get("msg").toString().startsWith("参数类型异常"));
    }

    @Test
    void batchAnswersEachOrg() {
        assertEquals(Map.of("E01", true, "E02", false, "E03", false), service.isAudittedBatch(List.of("E01", "E02", "E03"), "B1", "2024", "3"));
        assertEquals(Map.of("E01", false, "E02", true, "E03", false), service.isAudittedBatch(List.of("E01", "E02", "E03"), "B1", "2024", day(4)));
    }

    @Test
    void excludedOrgIsNotChecked() {
        assertFalse(service.isAuditted("E04", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E04", "B1", "2024", day(3)));
        assertEquals(false, check("E04", "3", day(3)).get("status"));
        DataStore.delete("bcm_checkledgersetting", new QFilter[0]);
        assertTrue(service.isAuditted("E04", "B1", "2024", "3"));
    }

    @Test
    void withoutACm018ModelNothingIsChecked() {
        DataStore.delete("epbs_preset_param", new QFilter[0]);
        assertFalse(service.isAuditted("E01", "B1", "2024", "3"));
        assertFalse(service.isAuditted("E01", "B1", "2024", day(3)));
        assertEquals(false, check("E01", "3", day(3)).get("status"));
    }
}
