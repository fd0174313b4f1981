package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.epm.epbs.business.mservice.EpbsBizCommonMsService;
import kd.epm.epbs.common.bean.EpbsContext;
import kd.fi.bcm.ServiceFactoryImpl;

class EpbsBizMsServiceTest {

    @Test
    void queryModelPerm() throws Exception {
        DataStore.load(JSON.parseObject(new String(getClass().getResourceAsStream("/issue3.json").readAllBytes(), StandardCharsets.UTF_8)));
        EpbsBizCommonMsService service = (EpbsBizCommonMsService) ServiceFactoryImpl.getService("EpbsBizCommonMsService");
        EpbsContext context = new EpbsContext();
        context.setData(Map.of("userId", 3L, "entityNum", "bcm_report", "permItemId", "view"));
        assertEquals(Set.of(1L), service.queryModelPerm(context));
        context.setData(Map.of("userId", 2L, "entityNum", "bcm_report", "permItemId", "view"));
        assertEquals(Set.of(), service.queryModelPerm(context));
    }
}
