/*
 * Tests the member tree and member set queries against members.json, which is loaded through
 * AdjustMsServiceTest's loader before each test. Requests name the model, dimension and scheme by
 * number. An optional userId narrows the result to what that user may see, and bad requests come
 * out as exceptions.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.bcm.ServiceFactoryImpl;

class MemberQueryMsServiceTest {

    private final MemberQueryMsService service = (MemberQueryMsService) ServiceFactoryImpl.getService("MemberQueryMsService");

    @BeforeEach
    void load() throws Exception {
        AdjustMsServiceTest.load("/members.json");
    }

    @Test
    void queryMemberTree() {
        String text = service.queryMemberTree("{\"modelNum\":\"M1\",\"dimNum\":\"Entity\",\"schemeNum\":\"S1\"}");
        // The tree is an object keyed by member id as a string, and the raw text must start with
        // id 11, so the key order of the output is checked as well as its content.
        assertTrue(text.startsWith("{\"11\":{"), text);
        JSONObject tree = JSON.parseObject(text);
        assertEquals(Set.of("11", "12", "13"), tree.keySet());
        assertEquals(11L, tree.getJSONObject("13").getLongValue("parentId"));
        // With user 3 only two members remain, and node 12 still carries its name.
        tree = JSON.parseObject(service.queryMemberTree("{\"modelNum\":\"M1\",\"dimNum\":\"Entity\",\"schemeNum\":\"S1\",\"userId\":3}"));
        assertEquals("East", tree.getJSONObject("12").getString("name"));
        assertEquals(2, tree.size());
    }

    @Test
    void queryMembers() {
        // Scheme S2 without a user gives null rather than an empty set, while user 3 gets member
        // 14 only.
        assertNull(service.queryMembers("{\"modelNum\":\"M1\",\"dimNum\":\"Entity\",\"schemeNum\":\"S2\"}"));
        assertEquals(Set.of(14L), service.queryMembers("{\"modelNum\":\"M1\",\"dimNum\":\"Entity\",\"schemeNum\":\"S2\",\"userId\":3}"));
    }

    @Test
    void refusals() {
        // Each pair is a request and the start of its error: unparseable JSON, an unknown user, an
        // unknown model, a missing dimension, a missing scheme, and a user without rights to the
        // scheme.
        String[][] cases = {{"{bad", "parse object fail."}, {"{\"modelNum\":\"M1\",\"userId\":99}", "传入的用户ID:99不存在。"},
                {"{\"modelNum\":\"X\"}", "modelNum is not exists."}, {"{\"modelNum\":\"M1\"}", "dimNum is required."},
                {"{\"modelNum\":\"M1\",\"dimNum\":\"Entity\"}", "schemeNum is required."}, {"{\"modelNum\":\"M1\",\"userId\":4}", "用户无当前体系使用权限。"}};
        for (String[] c : cases) {
            // Errors arrive wrapped in InvocationTargetException, so the message is read from the
            // cause and matched by its start only.
            String message = assertThrows(InvocationTargetException.class, () -> service.queryMembers(c[0])).getCause().getMessage();
            assertTrue(message.startsWith(c[1]), message);
        }
    }
}
