/*
 * Checks AifsMsService on members.json. query totals the stored amounts matching the given
 * dimension values and answers as a string, or null when nothing matches. Fewer dimensions widen
 * the match: 150.5 with the account, 153.5 without it. getModelFilter returns Base64-encoded JSON
 * of serialized QFilters for the current user.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.fi.bcm.ServiceFactoryImpl;

class AifsMsServiceTest {

    private final AifsMsService service = (AifsMsService) ServiceFactoryImpl.getService("AifsMsService");

    @BeforeEach
    void load() throws Exception {
        AdjustMsServiceTest.load("/members.json");
    }

    @Test
    void query() {
        assertEquals("150.5", service.query(Map.of("model", "M1", "Entity", "E01", "Account", "A1"), List.of("Entity", "Account")));
        assertEquals("153.5", service.query(Map.of("model", "M1", "Entity", "E01"), List.of("Entity")));
        assertNull(service.query(Map.of("model", "M1", "Entity", "E03"), List.of("Entity")));
    }

    @Test
    void getModelFilter() {
        RequestContext.get().setUserId("3");
        // The string decodes from Base64 to a UTF-8 JSON array. The second filter's v list holds
        // model ids 1 and 9 for user 3, and it is sorted before comparing so that order does not
        // matter.
        JSONArray filters = JSON.parseArray(new String(Base64.getDecoder().decode(service.getModelFilter()), StandardCharsets.UTF_8));
        assertEquals(List.of(1L, 9L), filters.getJSONObject(1).getJSONArray("v").toJavaList(Long.class).stream().sorted().toList());
        // Each element is rebuilt as a QFilter. A model with id 9 and ReportType 2 passes them
        // all, while ReportType 3 fails, so one filter limits the report type.
        QFilter[] read = filters.stream().map(f -> QFilter.fromSerializedString(f.toString())).toArray(QFilter[]::new);
        DynamicObject model = new DynamicObject();
        model.set("id", 9L);
        model.set("ReportType", "2");
        assertTrue(QFilter.testAll(read, model));
        model.set("ReportType", "3");
        assertFalse(QFilter.testAll(read, model));
    }
}
