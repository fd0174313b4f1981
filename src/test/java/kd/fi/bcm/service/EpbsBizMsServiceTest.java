/*
 * Resolves EpbsBizCommonMsService through ServiceFactoryImpl and checks queryModelPerm on
 * members.json. User 3 may view bcm_report in model 1 only, and user 2 in none.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.epm.epbs.business.mservice.EpbsBizCommonMsService;
import kd.epm.epbs.common.bean.EpbsContext;
import kd.fi.bcm.ServiceFactoryImpl;

class EpbsBizMsServiceTest {

    @Test
    void queryModelPerm() throws Exception {
        AdjustMsServiceTest.load("/members.json");
        EpbsBizCommonMsService service = (EpbsBizCommonMsService) ServiceFactoryImpl.getService("EpbsBizCommonMsService");
        EpbsContext context = new EpbsContext();
        context.setData(Map.of("userId", 3L, "entityNum", "bcm_report", "permItemId", "view"));
        assertEquals(Set.of(1L), service.queryModelPerm(context));
        context.setData(Map.of("userId", 2L, "entityNum", "bcm_report", "permItemId", "view"));
        // A user with no model gets an empty set, not null.
        assertEquals(Set.of(), service.queryModelPerm(context));
    }
}
