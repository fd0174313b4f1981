/*
 * Checks bulk creation and update of entity members against members.json, reading the results back
 * from bcm_entitymembertree by number. Creation is checked through its log line on System.err, the
 * derived long number, scheme and creator, and a child's link to a parent created in the same
 * batch. Refusals cover duplicates, a missing parent or member, and an applicant without rights.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class EntityMemberMsServiceTest {

    private final EntityMemberMsService service = (EntityMemberMsService) ServiceFactoryImpl.getService("EntityMemberMsService");

    @BeforeEach
    void load() throws Exception {
        AdjustMsServiceTest.load("/members.json");
    }

    /**
     * Returns the first row with that number, or null if there is none, so a refused creation can
     * be checked with assertNull.
     */
    private DynamicObject member(String number) {
        return DataStore.find("bcm_entitymembertree", new QFilter("number", "=", number).toArray()).stream().findFirst().orElse(null);
    }

    @Test
    void batchCreateEntity() {
        // System.err is swapped for a buffer to capture the creation log, and finally restores it
        // even if the call throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        Map<String, Object> result;
        try {
            // E05's parent E04 is created earlier in the same list, and the test expects E05 to
            // point at E04's new id.
            result = service.batchCreateEntity("M1",
                    "[{\"number\":\"E04\",\"name\":\"South\",\"parentNumber\":\"E01\",\"applicantId\":3},{\"number\":\"E05\",\"parentNumber\":\"E04\"}]");
        } finally {
            System.setErr(err);
        }
        assertEquals(true, result.get("success"));
        assertTrue(log.toString().contains("created entity E04, name South, parent E01"), log.toString());
        DynamicObject e04 = member("E04");
        // The long number joins root G and each ancestor with !, so E04 under E01 becomes
        // G!E01!E04.
        assertEquals("G!E01!E04", e04.getString("longnumber"));
        assertEquals(31L, e04.getLong("cslscheme"));
        // creator comes from applicantId.
        assertEquals(3L, e04.getLong("creator"));
        assertEquals(e04.getLong("id"), member("E05").getLong("parent"));
    }

    @Test
    void batchUpdateEntity() {
        assertEquals(true, service.batchUpdateEntity("M1", "[{\"number\":\"E02\",\"name\":\"West2\",\"applicantId\":3}]").get("success"));
        assertEquals("West2", member("E02").getString("name"));
    }

    @Test
    void refusals() {
        // E01 already exists, so the whole batch fails and E04, listed before it, is not kept
        // either.
        Map<String, Object> result = service.batchCreateEntity("M1", "[{\"number\":\"E04\",\"parentNumber\":\"E01\"},{\"number\":\"E01\",\"parentNumber\":\"G\"}]");
        assertEquals(false, result.get("success"));
        assertEquals("entity E01 exists or has no number.", result.get("errorMsg"));
        assertNull(member("E04"));
        assertEquals("parent entity E99 not exists.", service.batchCreateEntity("M1", "[{\"number\":\"E06\",\"parentNumber\":\"E99\"}]").get("errorMsg"));
        assertEquals("entity E99 not exists.", service.batchUpdateEntity("M1", "[{\"number\":\"E99\",\"name\":\"x\"}]").get("errorMsg"));
        // Applicant 4 has no right to the current scheme, so the creation is refused.
        result = service.batchCreateEntity("M1", "[{\"number\":\"E04\",\"parentNumber\":\"E01\",\"applicantId\":4}]");
        assertEquals("用户无当前体系使用权限。", result.get("errorMsg"));
    }
}
