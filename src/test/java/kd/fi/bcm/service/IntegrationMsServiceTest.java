package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class IntegrationMsServiceTest {

    /**
     * JUnit builds a new instance for each test, so every test fetches the service again from the
     * factory.
     */
    IntegrationMsService service = (IntegrationMsService) ServiceFactoryImpl.getService("IntegrationMsService");

    @BeforeEach
    void load() throws IOException {
        // The tests write to the store, so the fixture is reloaded before each one to give every
        // test the same starting rows.
        DataStore.load(JSON.parseObject(new String(getClass().getResourceAsStream("/integration.json").readAllBytes(), "UTF-8")));
    }

    /**
     * Gives each status-log row as "org;scheme:status", e.g. "E01;S2:3", sorted. A null mark
     * selects the rows whose message is not null, instead of the rows of one schedule log.
     */
    static Set<String> runs(Object mark) {
        Set<String> runs = new TreeSet<>();
        DataStore.query("bcm_schedule_statuslog", "integrateexeclog.org.number,integrateexeclog.scheme.number,status",
                new QFilter(mark == null ? "message" : "schedulelog", mark == null ? "!=" : "=", mark).toArray())
                .forEach(r -> runs.add(r.get(0) + ";" + r.get(1) + ":" + r.get(2)));
        return runs;
    }

    static void refused(String says, Executable call) {
        assertTrue(assertThrows(InvocationTargetException.class, call).getCause().getMessage().contains(says));
    }

    /**
     * Takes alternating key and value arguments. An odd count throws on the last key, and a
     * repeated key keeps its later value.
     */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    /**
     * Builds JSON with single quotes, which fastjson accepts. The extra fields in more must be
     * empty or begin with a comma.
     */
    Map<String, Object> integrate(String period, String more) {
        return service.executeIntegrate("{'modelNum':'M1','sceneNum':'ACT','yearNum':'FY2024','periodNum':'" + period + "'" + more + "}");
    }

    @Test
    void executeIntegrate() {
        Map<String, Object> res = integrate("M02", ",'orgNums':['E01','E02','E03'],'schemeNums':['S1','S2','S9']");
        // The regex needs E03 to appear before S9 in the tips.
        assertTrue(res.get("tips").toString().matches(".*E03.*S9.*"));
        // Only three org and scheme pairs run, and runs() gets the mark from the returned data.
        assertEquals(Set.of("E01;S2:3", "E02;S1:3", "E02;S2:3"), runs(res.get("data")));
    }

    @Test
    void executeIntegrateRefusals() {
        assertEquals("1001", integrate("", "").get("code"));
        assertEquals("1003", integrate("M01", ",'orgNums':['E03']").get("code"));
        assertEquals("1004", integrate("M01", ",'schemeNums':['S3']").get("code"));
        assertEquals("1005", integrate("M02", ",'orgNums':['E01'],'schemeNums':['S1']").get("code"));
        // An array field given as a plain string is refused with isSuccess false rather than with
        // a code.
        assertEquals(false, integrate("M01", ",'schemeNums':'S1'").get("isSuccess"));
        // This changes the request user for the rest of the test, so it has to stay after the
        // calls that run as the fixture's user.
        RequestContext.get().setUserId("2");
        assertEquals("1002", integrate("M01", "").get("code"));
    }

    @Test
    void executeStatus() {
        // A numeric mark (fastjson reads the L suffix) gets code 1005, while the same mark given
        // as a string is refused outright.
        assertEquals("1005", service.executeStatus("{'mark':777L}").get("code"));
        assertEquals(false, service.executeStatus("{'mark':'777'}").get("isSuccess"));
        String tips = (String) service.executeStatus("{'mark':" + integrate("M01", "").get("data") + "}").get("tips");
        // Tips are comma-separated "org;scheme" pairs; comparing them as sets ignores their order.
        assertEquals(Set.of("E02;S1", "E02;S2"), Set.of(tips.split(",")));
    }

    @Test
    void executePlan() {
        // The result is not checked here; the log row read at the last assertion shows its effect.
        service.executePlan("{'modelNum':'M1','planNum':'P1','exeType':'2'}");
        assertEquals(false, service.executePlan("{'modelNum':'M1','planNum':1}").get("isSuccess"));
        // The plan's mark is read from the first schedule-log row.
        assertEquals(Set.of("E01;S1:3", "E02;S2:4"), runs(DataStore.rows("bcm_intelschedule_log").get(0).get("mark")));
    }

    @Test
    void queryAndWriteLog() {
        assertEquals(2, JSON.parseArray(service.execute(map("model", "M1", "Entity", "E01", "Account", "1001"))).size());
        // Without an Entity filter, one row comes back for each entity.
        assertEquals(JSON.parseArray("[{'Entity':'E01','Account':'1001','FMONEY':130},{'Entity':'E02','Account':'1001','FMONEY':70}]"),
                JSON.parseArray(service.integrateCQ2EAS(map("model", "M1", "Account", "1001"))));
        service.writeLog(map("message", "pushed"));
        assertEquals("pushed", DataStore.rows("bcm_integratelog").get(0).getString("message"));
    }

    @Test
    void executeScheme() {
        Object mark = JSON.parseObject(service.executeScheme(JSON.parseObject("{'model':'M1','scenario':'ACT','year':'FY2024','period':'M01','schemes':['S1','S2'],'orgs':['E01','E02']}"))).get("mark");
        // Every org is run with every scheme: 2 orgs × 2 schemes gives 4 runs.
        assertEquals(Set.of("E01;S1:3", "E01;S2:3", "E02;S1:4", "E02;S2:4"), runs(mark));
    }

    @Test
    void pushToEas() {
        Map<String, Object> param = map("model", "M1", "Scenario", "ACT", "Year", "FY2024", "Period", "M01", "Entity", "E01");
        assertEquals(2, JSON.parseArray(service.executePush2EAS(param)).size());
        assertEquals(130, JSON.parseArray(service.executeDIPush2EAS(param)).getJSONObject(0).getIntValue("FMONEY"));
    }
}
