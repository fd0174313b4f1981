/*
 * Runs both batch integration services on the IntegrationMsServiceTest data and compares the set
 * of runs that runs(null) reports, in forms such as E00;S1:3. batch.execute covers every entity of
 * the model. entry.execute covers one entity when Entity is given, otherwise all of them. The
 * refusals expect messages naming the bad model, scenario, year or entity.
 */
package kd.fi.bcm.service;

import static kd.fi.bcm.service.IntegrationMsServiceTest.map;
import static kd.fi.bcm.service.IntegrationMsServiceTest.refused;
import static kd.fi.bcm.service.IntegrationMsServiceTest.runs;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class BatchIntegrationMsServiceTest {

    BatchIntegrationMsService batch = (BatchIntegrationMsService) ServiceFactoryImpl.getService("BatchIntegrationMsService");
    BatchEntryIntegrationMsService entry = (BatchEntryIntegrationMsService) ServiceFactoryImpl.getService("BatchEntryIntegrationMsService");

    @BeforeEach
    void load() throws IOException {
        new IntegrationMsServiceTest().load();
    }

    static Map<String, Object> param(String... v) {
        // Period is fixed to M01. A fourth argument becomes Entity; without it Entity is null.
        return map("model", v[0], "Scenario", v[1], "Year", v[2], "Period", "M01", "Entity", v.length > 3 ? v[3] : null);
    }

    @Test
    void batchExecute() {
        batch.execute(param("M1", "ACT", "FY2024"));
        assertEquals(Set.of("E00;S1:3", "E01;S1:3", "E02;S1:4", "E03;S1:3"), runs(null));
    }

    @Test
    void batchEntryExecute() {
        entry.execute(param("M1", "ACT", "FY2024", "E03"));
        assertEquals(Set.of("E03;S1:3"), runs(null));
        // After the first bcm_hwparam row's type is set to HW and all merge-control rows are
        // deleted, E02 runs under both S1 and S2 and its other result changes to 3.
        DataStore.rows("bcm_hwparam").get(0).set("type", "HW");
        DataStore.delete("bcm_mergecontrolentity", new QFilter[0]);
        entry.execute(param("M1", "ACT", "FY2024"));
        assertEquals(Set.of("E00;S1:3", "E01;S1:3", "E02;S1:3", "E02;S2:3", "E03;S1:3"), runs(null));
    }

    @Test
    void refusals() {
        refused("M9", () -> batch.execute(param("M9", "ACT", "FY2024")));
        refused("BUD", () -> batch.execute(param("M1", "BUD", "FY2024")));
        refused("M9", () -> entry.execute(param("M9", "ACT", "FY2024", "E01")));
        refused("FY2030", () -> entry.execute(param("M1", "ACT", "FY2030", "E01")));
        refused("E09", () -> entry.execute(param("M1", "ACT", "FY2024", "E09")));
        // E05 is refused with a message about shared storage.
        refused("共享存储", () -> entry.execute(param("M1", "ACT", "FY2024", "E05")));
    }
}
