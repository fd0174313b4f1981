/*
 * Drives FIDMMsService.execute with action codes and JSON inputs against fidm.json, which is
 * reloaded before each test. call wraps the action and input into the parameter map and converts
 * the answer to a JSONObject. data also asserts success and returns the data part. The tests cover
 * OLAP and extension queries, report sections and templates read from stored spreads, member
 * lookups, member permissions, EC and DC currencies, and the messages returned for bad input.
 */
package kd.fi.bcm.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

class FIDMMsServiceTest {

    private final FIDMMsService service = (FIDMMsService) ServiceFactoryImpl.getService("FIDMMsService");

    @BeforeEach
    void load() throws Exception {
        // Reloads before every test, since one test edits a component row in place and others
        // change the request user.
        DataStore.load(JSON.parseObject(new String(getClass().getResourceAsStream("/fidm.json").readAllBytes(), StandardCharsets.UTF_8)));
    }

    private JSONObject call(String action, String input) {
        // A HashMap is used because Map.of rejects nulls, and the failure test passes a null
        // input.
        Map<String, String> param = new HashMap<>();
        param.put("action", action);
        param.put("input", input);
        // JSON.toJSON turns the returned map into a JSONObject so that nested values can be read
        // with typed getters.
        return (JSONObject) JSON.toJSON(service.execute(param));
    }

    private JSONObject data(String action, String input) {
        JSONObject result = call(action, input);
        // The whole answer is the assertion message, so a failed call shows its error text.
        assertEquals(true, result.get("success"), result.toJSONString());
        return result.getJSONObject("data");
    }

    @Test
    void dataQueriesSumAndListTheStoredData() {
        // Sums FMONEY over P1 and P2 for each Entity and Account pair, keyed by the selected
        // fields joined with |; E01|A01 totals 190.
        String olap = "{'cubecatalog':'M1','measures':['FMONEY'],'selectField':['Entity','Account'],'filters':[{'p1':'Period','p2':['P1','P2']}],'excludeDynaData':true}";
        assertEquals("[{\"key\":\"E01|A01\",\"FMONEY\":190},{\"key\":\"E01|A02\",\"FMONEY\":50},{\"key\":\"E02|A01\",\"FMONEY\":30}]",
                data("OLAPQUERYDATA", olap).getString("rows"));
        // With needSum, E01's extension rows are summed per Entity and Account, and amounts come
        // back as strings.
        String ext = "{'showNumber':'SM1','extGroup':'G1','datamodel':'EM1','needSum':true,'dimselects':['Entity','Account'],'extselects':['amount'],'dimFilter':{'Entity':['E01']}}";
        assertEquals("[{\"Entity\":\"E01\",\"Account\":\"A01\",\"amount\":\"25\"},{\"Entity\":\"E01\",\"Account\":\"A02\",\"amount\":\"7\"}]",
                data("EXTENDSQUERYDATA", ext).getString("rows"));
        // Adds a customFilter amount > 10 inside the same JSON object. E01|A01 drops from 25 to 15
        // and A02, at 7, disappears, so the filter acts on rows before they are summed.
        String custom = ext.substring(0, ext.length() - 1) + ",'customFilter':'{\\'p\\':\\'amount\\',\\'cp\\':\\'>\\',\\'v\\':10}'}";
        assertEquals("[{\"Entity\":\"E01\",\"Account\":\"A01\",\"amount\":\"15\"}]", data("EXTENDSQUERYDATA", custom).getString("rows"));
        // Each dimension value is account and period numbers joined with #, with a trailing #.
        assertEquals("[\"A01#P1#\",\"A01#P2#\",\"A02#P1#\"]", data("REPORTDIMRESULTQUERYDATA", "{'componentId':701}").getString("dimValues"));
        // dimMap values are added to every row, and Entity limits the rows to E01 and E02, giving
        // five rows.
        String rows = data("GETTEMPLATEDATA", "{'templateId':501,'dimMap':{'Currency':'CNY'},'Entity':['E01','E02']}").getString("data");
        assertTrue(rows.contains("{\"Entity\":\"E01\",\"Year\":\"FY2024\",\"Currency\":\"CNY\",\"Account\":\"A01\",\"Period\":\"P1\",\"FMONEY\":120}"), rows);
        assertEquals(5, JSON.parseArray(rows).size());
        // With extendNumber the row comes from EM1, so amount and qty take the place of FMONEY,
        // and with an empty dimMap no Currency is added.
        rows = data("GETTEMPLATEDATA", "{'templateId':501,'dimMap':{},'Entity':['E02'],'extendNumber':'EM1'}").getString("data");
        assertEquals("[{\"Entity\":\"E02\",\"Year\":\"FY2024\",\"Account\":\"A01\",\"amount\":\"4\",\"qty\":\"1\"}]", rows);
        // Section 701's grid for page Entity E02 has labels in the first column, 30 where data
        // exist and null elsewhere.
        assertEquals("[[\"Cash\",30,null],[\"Bank\",null,null]]",
                data("GETEXCELDATABYREPORTSECTION", "{'componentId':701,'pageDim':{'Entity':'E02'}}").getString("rows"));
    }

    @Test
    void reportSectionsAndTemplatesAreReadFromTheirSpreads() {
        // Component 701 is a float area and 702 is not. Once 702's stored ranges shrink from A1:D3
        // to B2:C3 and its selected area widens to A1:E9, it counts as float too.
        assertEquals(true, data("REPORTSECTIONCHECKAREA", "{'componentId':701}").get("isFloat"));
        assertEquals(false, data("REPORTSECTIONCHECKAREA", "{'componentId':702}").get("isFloat"));
        // Edits the second bcm_component_info row in place.
        DynamicObject section = DataStore.rows("bcm_component_info").get(1);
        section.set("rptdata", section.getString("rptdata").replace("A1:D3", "B2:C3").replace("A3:D3", "B3:C3"));
        section.set("selectedarea", "A1:E9");
        assertEquals(true, data("REPORTSECTIONCHECKAREA", "{'componentId':702}").get("isFloat"));
        // Template cells show account and period joined with #, and null marks a position without
        // one.
        assertEquals("[[\"Cash\",\"A01#P1\",\"A01#P2\"],[\"Bank\",\"A02#P1\",null]]",
                data("GETTEMPLATEEXCELBYREPORTSECTION", "{'componentId':701}").getString("rows"));
        // The default user sees only template 501; user 1 sees both, including 503.
        assertEquals("{\"501\":\"Balance\"}", data("GETTEMPLATE", "{'modelId':1}").getString("result"));
        RequestContext.get().setUserId("1");
        JSONObject all = data("GETTEMPLATE", "{'modelId':1}").getJSONObject("result");
        assertTrue(all.size() == 2 && all.toJSONString().contains("\"503\":\"Profit\""), all.toJSONString());
        // Template 501's area holds extension fields per model, column dimensions, page dimension
        // members with their ids, and hidden dimensions.
        JSONObject area = data("GETAREABYTEMPLATEID", "{'templateId':501}").getJSONObject("result");
        assertEquals("{\"EM1\":[\"amount\",\"qty\"]}", area.getString("extendsMap"));
        assertEquals("Period", area.getJSONObject("dimensionMap").getJSONArray("col").getJSONObject(0).getString("number"));
        assertEquals(103L, area.getJSONObject("pageDim").getJSONArray("Entity").getJSONObject(1).getLongValue("id"));
        assertEquals("FY2024", area.getJSONArray("hideDim").getJSONObject(0).getString("number"));
    }

    @Test
    void membersComeFromTheMemberTrees() {
        // E01S is found with its own id 104 and with copyFromId 102.
        JSONObject member = data("FINDMEMBERBYNUMBER", "{'modelNum':'M1','dimNum':'Entity','number':'E01S'}");
        assertEquals(104L, member.getLongValue("memberId"));
        assertEquals(102L, member.getLongValue("copyFromId"));
        // Account member 201 has children, so isLeaf is false.
        assertEquals(false, data("FINDMEMBERBYID", "{'modelId':1,'entityNumber':'bcm_accountmembertree','memberId':201}").get("isLeaf"));
        // IDescendants returns E02 together with E01S, and Set.copyOf ignores order.
        assertEquals(Set.of("E02", "E01S"), Set.copyOf(data("BATCHGETMEMBERS", "{'modelNum':'M1','dimNum':'Entity','number':'E02','range':'IDescendants'}")
                .getJSONArray("result").toJavaList(String.class)));
        // Range 20 for member 101 returns E01 and E02 but not E01S.
        String byIds = data("BATCHGETMEMBERSBYIDS", "{'modelId':1,'entityName':'bcm_entitymembertree','members':[{'id':101,'range':20}]}").getString("result");
        assertTrue(byIds.contains("\"number\":\"E01\"") && byIds.contains("\"number\":\"E02\"") && !byIds.contains("E01S"), byIds);
        // The member arrives as a JSON string carrying its parent number and child numbers.
        member = JSON.parseObject(data("MEMBERREADERFINDMEMBERBYNUMBER", "{'modelNum':'M1','dimNum':'Account','number':'A02'}").getString("member"));
        assertEquals("A00", member.getString("parentNumber"));
        assertEquals("[\"A021\"]", member.getString("children"));
    }

    @Test
    void permissionsAreTheUsersRowsUnlessAdmin() {
        // Dimension 12's permissions are grouped under keys 2 and 0, holding members 202 and 203,
        // with defaultPerm 0.
        JSONObject perm = data("GETMEMBERPERM", "{'modelId':1,'dimId':12}");
        assertEquals(0, perm.getIntValue("defaultPerm"));
        assertEquals("[202]", perm.getString("2"));
        assertEquals("[203]", perm.getString("0"));
        String members = "{'modelNum':'M1','dimNum':'Account','members':['A00','A01','A02','A021']}";
        // The default user keeps only A021 and A01, in that order; user 1 keeps all four.
        assertEquals("[\"A021\",\"A01\"]", data("FILTERHASPERMMEMBER", members).getString("result"));
        RequestContext.get().setUserId("1");
        assertEquals(4, data("FILTERHASPERMMEMBER", members).getJSONArray("result").size());
    }

    @Test
    void ecAndDcAreTheOrgsAndItsParentsCurrency() {
        // processs is empty while bpall is true. Two entities times two currencies give four
        // pairs, and eight rows come back, so each pair appears under two processes such as CS and
        // IRpt.
        String input = "{'cubeNumber':'M1','entitys':['E01','E00'],'currencys':['EC','DC'],'processs':[],'bpall':true}";
        String result = data("HANDLEECDC", input).getString("result");
        assertEquals(8, JSON.parseArray(result).size());
        assertTrue(result.contains("{\"currency\":\"EC\",\"entity\":\"E01\",\"process\":\"CS\",\"value\":\"CNY\"}"), result);
        assertTrue(result.contains("{\"currency\":\"DC\",\"entity\":\"E01\",\"process\":\"IRpt\",\"value\":\"HKD\"}"), result);
    }

    @Test
    void failuresAnswerWithTheirMessage() {
        // A null map cannot be parsed. An empty action, an unknown code, and a missing member,
        // template or org each answer with their own message. A null input for OLAPQUERYDATA gets
        // the generic failure text.
        assertEquals("参数不合法，无法解析", ((JSONObject) JSON.toJSON(service.execute(null))).getString("message"));
        assertEquals("参数执行操作不能为空！", call("", "{}").getString("message"));
        assertEquals("操作编码为[NOPE]的微服务调用不支持，请检查！", call("NOPE", "{}").getString("message"));
        assertEquals("找不到 ZZ 维度成员。", call("FINDMEMBERBYNUMBER", "{'modelNum':'M1','dimNum':'Entity','number':'ZZ'}").getString("message"));
        assertEquals("template 509 does not exist.", call("GETAREABYTEMPLATEID", "{'templateId':509}").getString("message"));
        assertEquals("org E09 does not exist in M1.", call("HANDLEECDC", "{'cubeNumber':'M1','entitys':['E09'],'currencys':['EC'],'processs':['CS']}").getString("message"));
        assertEquals("操作编码为[OLAPQUERYDATA]的合并微服务调用失败，详情请查看日志！", call("OLAPQUERYDATA", null).getString("message"));
        assertEquals("template 509 does not exist.", call("GETTEMPLATEDATA", "{'templateId':509}").getString("message"));
    }
}
