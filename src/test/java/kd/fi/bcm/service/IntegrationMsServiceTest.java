package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class IntegrationMsServiceTest {

    IntegrationMsService service = (IntegrationMsService) ServiceFactoryImpl.getService("IntegrationMsService");

    @BeforeEach
    void load() throws IOException {
        DataStore.load(JSON.parseObject(new String(getClass().getResourceAsStream("/integration.json").readAllBytes(), StandardCharsets.UTF_8)));
    }

    /** "org;scheme:status" of the status rows written under a mark. */
    static Set<String> runs(Object mark) {
        Set<String> runs = new TreeSet<>();
        DataStore.query("bcm_schedule_statuslog", "integrateexeclog.org.number,integrateexeclog.scheme.number,status",
                new QFilter("schedulelog", "=", mark).toArray()).forEach(r -> runs.add(r.getString("integrateexeclog.org.number")
                + ";" + r.getString("integrateexeclog.scheme.number") + ":" + r.getString("status")));
        return runs;
    }

    /** The message of the business error a call ends in (the proxy hands it on wrapped). */
    static String refusal(Executable call) {
        Throwable error = assertThrows(InvocationTargetException.class, call).getCause();
        assertTrue(error instanceof KDBizException);
        return error.getMessage();
    }

    static String period(String period, String more) {
        return "{\"modelNum\":\"M1\",\"sceneNum\":\"ACT\",\"yearNum\":\"FY2024\",\"periodNum\":\"" + period + "\"" + more + "}";
    }

    @Test
    void executeIntegrateCollectsPermittedOrgsAndSchemesSkippingRunningOnes() {
        Map<String, Object> res = service.executeIntegrate(period("M02", ",\"orgNums\":[\"E01\",\"E02\",\"E03\"],\"schemeNums\":[\"S1\",\"S2\",\"S9\"]"));
        assertEquals("1000", res.get("code"));
        assertEquals("当前用户无组织E03的权限。存在禁用或删除的方案:S9。", res.get("tips"));
        assertEquals(Set.of("E01;S2:3", "E02;S1:3", "E02;S2:3"), runs(res.get("data")));
    }

    @Test
    void executeIntegrateRefusals() {
        assertEquals("1001", service.executeIntegrate(period("", "")).get("code"));
        assertEquals("1003", service.executeIntegrate(period("M01", ",\"orgNums\":[\"E03\"]")).get("code"));
        assertEquals("1004", service.executeIntegrate(period("M01", ",\"schemeNums\":[\"S3\"]")).get("code"));
        assertEquals("1005", service.executeIntegrate(period("M02", ",\"orgNums\":[\"E01\"],\"schemeNums\":[\"S1\"]")).get("code"));
        RequestContext.get().setUserId("2");
        assertEquals("1002", service.executeIntegrate(period("M01", "")).get("code"));
    }

    @Test
    void executeStatusTellsRunningDoneAndFailedPairs() {
        assertEquals("1005", service.executeStatus("{\"mark\":777}").get("code"));
        Object mark = service.executeIntegrate(period("M01", "")).get("data");
        Map<String, Object> done = service.executeStatus("{\"mark\":" + mark + "}");
        assertEquals("1000", done.get("code"));
        assertEquals(Set.of("E02;S1", "E02;S2"), new TreeSet<>(Set.of(((String) done.get("tips")).split(","))));
        assertEquals("1001", service.executeStatus("{}").get("code"));
    }

    @Test
    void executePlanRunsThePlansPairs() {
        assertEquals("1000", service.executePlan("{\"modelNum\":\"M1\",\"planNum\":\"P1\",\"exeType\":\"2\",\"appId\":\"rpt\"}").get("code"));
        Object mark = DataStore.rows("bcm_intelschedule_log").get(0).get("mark");
        assertEquals(Set.of("E01;S1:3", "E02;S2:4"), runs(mark));
        assertEquals("1004", service.executePlan("{\"modelNum\":\"M1\",\"planNum\":\"P9\"}").get("code"));
    }

    @Test
    void integrationQuerySumsTheCubeForEas() {
        assertEquals(2, JSON.parseArray(service.execute(new HashMap<>(Map.of("model", "M1", "Entity", "E01", "Account", "1001")))).size());
        assertEquals("[{\"Entity\":\"E01\",\"Account\":\"1001\",\"FMONEY\":130},{\"Entity\":\"E02\",\"Account\":\"1001\",\"FMONEY\":70}]",
                service.integrateCQ2EAS(new HashMap<>(Map.of("model", "M1", "Account", "1001"))));
    }

    @Test
    void writeLogKeepsTheEntries() {
        service.writeLog(Map.of("scheme", "S1", "message", "pushed"));
        assertEquals("pushed", DataStore.rows("bcm_integratelog").get(0).getString("message"));
    }

    @Test
    void executeSchemeRunsEachOrgAndScheme() {
        Object mark = JSON.parseObject(service.executeScheme(new HashMap<>(Map.of("model", "M1", "scenario", "ACT", "year", "FY2024", "period", "M01",
                "schemes", List.of("S1", "S2"), "orgs", List.of("E01", "E02"))))).get("mark");
        assertEquals(Set.of("E01;S1:3", "E01;S2:3", "E02;S1:4", "E02;S2:4"), runs(mark));
    }

    @Test
    void pushToEasGivesReportCellsOrCubeSums() {
        Map<String, Object> param = Map.of("model", "M1", "Scenario", "ACT", "Year", "FY2024", "Period", "M01", "Entity", "E01");
        assertEquals(2, JSON.parseArray(service.executePush2EAS(param)).size());
        assertTrue(service.executeDIPush2EAS(param).contains("\"FMONEY\":130"));
    }
}
