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
import kd.fi.bcm.ServiceFactoryImpl;

class AifsMsServiceTest {

    private final AifsMsService service = (AifsMsService) ServiceFactoryImpl.getService("AifsMsService");

    @BeforeEach
    void load() throws Exception {
        AdjustMsServiceTest.load("/issue3.json");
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
        JSONArray filters = JSON.parseArray(new String(Base64.getDecoder().decode(service.getModelFilter()), StandardCharsets.UTF_8));
        assertEquals(List.of("1", "2"), filters.getJSONObject(0).getJSONArray("value").toJavaList(String.class));
        assertEquals(List.of(1L, 9L), filters.getJSONObject(1).getJSONArray("value").toJavaList(Long.class).stream().sorted().toList());
    }
}
