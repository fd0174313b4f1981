/*
 * Shows that doCheck for org E02 depends on the merge calculation of its parent E00. The check
 * fails and stores the reason while E00 is uncalculated, and passes once McCalculateMsService has
 * run, so the order of calls in the test matters.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class MergeChkServiceTest {

    @Test
    void doCheckChecksOrgUnderItsParent() throws Exception {
        McCalculateMsServiceTest.load();
        MergeChkService service = (MergeChkService) ServiceFactoryImpl.getService("MergeChkService");
        String e02 = McCalculateMsServiceTest.CTX.replace("E00", "E02");
        assertEquals("FAIL", service.doCheck(e02));
        assertEquals("组织E00未完成合并计算。", DataStore.find("bcm_chkresult", new QFilter("org", "=", 12).toArray()).get(0).getString("message"));
        ((McCalculateMsService) ServiceFactoryImpl.getService("McCalculateMsService")).mcCalculate(McCalculateMsServiceTest.CTX);
        assertEquals("PASS", service.doCheck(e02));
        // Naming E01 as parentOrg makes the same check fail again.
        assertEquals("FAIL", service.doCheck(e02.replace("}", ",\"parentOrg\":\"E01\"}")));
    }
}
