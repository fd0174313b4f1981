/*
 * Checks how ServiceFactoryImpl resolves names. Each listed module service comes back as a proxy
 * over its interface. An unknown name fails with a message that names it. A PermitServiceLimit
 * preset loaded into DataStore feeds ServiceProxyHelper and changes what a proxied call returns.
 */
package kd.fi.bcm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.service.AdjustMsService;

class ServiceFactoryImplTest {

    static final List<String> MODULE_SERVICES = List.of("AcctGetDataService", "AdjustMsService", "AdjustWSMsgProcessService",
            "AifsMsService", "BatchEntryIntegrationMsService", "BatchIntegrationMsService", "DataCollectMsService", "EntityMemberMsService", "FIDMMsService", "IntegrationMsService", "InvestMsService", "McCalculateMsService", "MemberQueryMsService",
            "MergeChkService", "RefFormulaLinkMsService", "ReportToVoucherMsService", "VFormulaLinkMsService");

    @Test
    void moduleServicesAreProxiedSingletons() throws Exception {
        for (String name : MODULE_SERVICES) {
            Object service = ServiceFactoryImpl.getService(name);
            // The object's class must extend a class in the service package, which is stricter
            // than the interface check on the next line.
            assertTrue(service.getClass().getSuperclass().getName().startsWith("kd.fi.bcm.service."), name);
            assertTrue(Class.forName("kd.fi.bcm.service." + name).isInstance(service), name);
        }
        // EpbsBizCommonMsService lives in another package yet resolves through the same factory.
        assertTrue(ServiceFactoryImpl.getService("EpbsBizCommonMsService") instanceof kd.epm.epbs.business.mservice.EpbsBizCommonMsService);
    }

    @Test
    void unknownNamesAreRefused() {
        // The message is the requested name followed by a fixed not-found text.
        assertEquals("NoSuchService对应的服务实现未找到。",
                assertThrows(RuntimeException.class, () -> ServiceFactoryImpl.getService("NoSuchService")).getMessage());
        // The di ServiceFactory is expected to refuse this module's service name.
        assertThrows(RuntimeException.class, () -> kd.fi.di.servicehelper.ServiceFactory.getService("AdjustMsService"));
    }

    @Test
    void permitServiceLimitSettingDrivesTheProxy() {
        // Without any preset row, the limit's p1 is 0.
        DataStore.load(JSON.parseObject("{}"));
        assertEquals(0, ServiceProxyHelper.getServiceLimit().p1);
        // The params string holds limit and percent as strings, and they come back as the int 20
        // and the float 0.95.
        DataStore.load(JSON.parseObject("{\"epbs_preset_param\": [{\"number\": \"PermitServiceLimit\","
                + "\"entryentity\": [{\"model\": 0, \"params\": \"{\\\"limit\\\":\\\"20\\\",\\\"percent\\\":\\\"0.95\\\"}\"}]}]}"));
        assertEquals(20, ServiceProxyHelper.getServiceLimit().p1);
        assertEquals(0.95f, ServiceProxyHelper.getServiceLimit().p2);
        // Once the limit is loaded, a copy through the proxy is expected to answer with the
        // no-permission message in errorMsg.
        AdjustMsService service = (AdjustMsService) ServiceFactoryImpl.getService("AdjustMsService");
        assertEquals("没有该操作的权限。", service.copy(new java.util.HashMap<>(java.util.Map.of("model", 1L))).get("errorMsg"));
    }
}
