/*
 * Turns a JSON drill-through request into one parameter map per formula, each naming the dimension
 * member ids, the template id and the cell to open. getLinkParam parses the JSON and builds the
 * shared dimension ids through getCommonParam. For each formula entry it then overrides those ids
 * with members looked up by number, resolves the template through getShowTemplateId and checks
 * that the template is enabled. Any failed lookup aborts the whole request with a KDBizException,
 * so no partial list is returned.
 */
package kd.fi.bcm.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.util.TemplateUtil;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.TemplateTypeEnum;
import kd.fi.bcm.common.util.ObjectSerialUtil;
import kd.fi.bcm.common.util.QFBuilder;

public class RefFormulaLinkMsServiceImpl implements RefFormulaLinkMsService {
    @Override
    public List<Map<String, Object>> getLinkParam(String paramJson) {
        // commParam holds the default dimension ids keyed by dimension number; param maps each
        // formula key to a list of seven quoted positional arguments.
        Map map = ObjectSerialUtil.parseObject(paramJson, Map.class);
        Map<String, Object> common = (Map<String, Object>) map.get("commParam");
        Map<String, Long> commonParam = getCommonParam(common);
        Long modelId = commonParam.get("model");
        String modelNum = MemberReader.findModelNumberById(modelId);
        Map<String, List<String>> formulaParam = (Map<String, List<String>>) map.get("param");
        List<Map<String, Object>> result = new ArrayList<>();
        formulaParam.forEach((formulaKey, paramValues) -> {
            // Each formula gets its own copy of the common ids, so an override made for one
            // formula never carries into the next.
            Map<String, Object> linkParam = new HashMap<>(commonParam);
            // Positions are 0 entity, 1 scenario, 2 fiscal year, 3 period, 4 currency, 5 template
            // number and 6 cell. Quotes are stripped first: an argument of just two quote
            // characters becomes empty and keeps the common id, while E01 wrapped in quotes
            // becomes E01 and is looked up in this model.
            if (paramValues.get(0).replaceAll("\"", "").length() != 0) {
                long memberId = MemberReader.findEntityMemberByNum(modelNum, paramValues.get(0).replaceAll("\"", "")).getId();
                // An id of -1 is treated as no member with that number in the model.
                if (memberId == -1) {
                    throw new KDBizException(ResManager.loadKDString("未查询到对应组织，请检查联查公式。", "RefFormulaLinkMsServiceImpl_0", "fi-bcm-mservice"));
                }
                linkParam.put("entity", memberId);

            }
            if (paramValues.get(1).replaceAll("\"", "").length() != 0) {
                long memberId = MemberReader.findScenaMemberByNum(modelNum, paramValues.get(1).replaceAll("\"", "")).getId();
                if (memberId == -1) {
                    throw new KDBizException(ResManager.loadKDString("未查询到对应情景，请检查联查公式。", "RefFormulaLinkMsServiceImpl_1", "fi-bcm-mservice"));
                }
                linkParam.put("scene", memberId);
            }
            if (paramValues.get(2).replaceAll("\"", "").length() != 0) {
                long memberId = MemberReader.findFyMemberByNum(modelNum, paramValues.get(2).replaceAll("\"", "")).getId();
                if (memberId == -1) {
                    throw new KDBizException(ResManager.loadKDString("未查询到对应财年，请检查联查公式。", "RefFormulaLinkMsServiceImpl_2", "fi-bcm-mservice"));
                }
                linkParam.put("fyear", memberId);
            }
            if (paramValues.get(3).replaceAll("\"", "").length() != 0) {
                long memberId = MemberReader.findPeriodMemberByNum(modelNum, paramValues.get(3).replaceAll("\"", "")).getId();
                if (memberId == -1) {
                    throw new KDBizException(ResManager.loadKDString("未查询到对应期间，请检查联查公式。", "RefFormulaLinkMsServiceImpl_3", "fi-bcm-mservice"));
                }
                linkParam.put("period", memberId);
            }
            if (paramValues.get(4).replaceAll("\"", "").length() != 0) {
                long memberId = MemberReader.findCurrencyMemberByNum(modelNum, paramValues.get(4).replaceAll("\"", "")).getId();
                if (memberId == -1) {
                    throw new KDBizException(ResManager.loadKDString("未查询到对应币种，请检查联查公式。", "RefFormulaLinkMsServiceImpl_4", "fi-bcm-mservice"));
                }
                linkParam.put("currency", memberId);
            }
            String template = paramValues.get(5).replaceAll("\"", "");
            // The year and period used here are the formula's overrides when given, otherwise the
            // common values; a result of 0 means no template was resolved.
            long tempId = getShowTemplateId(template, (Long) linkParam.get("fyear"), (Long) linkParam.get("period"), modelId);
            if (tempId == 0) {
                throw new KDBizException(ResManager.loadKDString("未查询到对应模板，请检查联查公式。", "RefFormulaLinkMsServiceImpl_5", "fi-bcm-mservice"));
            }
            // Only the status field is read; a disabled template stops the request even though its
            // id was resolved.
            DynamicObject obj = QueryServiceHelper.queryOne("bcm_templateentity", "status", new QFilter[]{new QFilter("id", "=", tempId)});
            if (!obj.getBoolean("status")) {
                throw new KDBizException(ResManager.loadKDString("模板已被禁用，如需要请联系管理员。", "RefFormulaLinkMsServiceImpl_6", "fi-bcm-mservice"));
            }

            linkParam.put("tem", tempId);
            // The cell text is kept as given apart from quote removal and is not checked here.
            linkParam.put("cell", paramValues.get(6).replaceAll("\"", ""));
            result.add(linkParam);
        });
        return result;
    }

    /**
     * Renames the incoming keys, which are DimTypesEnum dimension numbers, to the short keys used
     * in every link map; a dimension absent from the request is stored as null.
     */
    private Map<String, Long> getCommonParam(Map<String, Object> commonParam) {
        Long modelId = (Long) commonParam.get("model");
        Map<String, Long> result = new HashMap<>();
        result.put("model", modelId);
        result.put("entity", (Long) commonParam.get(DimTypesEnum.ENTITY.getNumber()));
        result.put("scene", (Long) commonParam.get(DimTypesEnum.SCENARIO.getNumber()));
        result.put("fyear", (Long) commonParam.get(DimTypesEnum.YEAR.getNumber()));
        result.put("period", (Long) commonParam.get(DimTypesEnum.PERIOD.getNumber()));
        result.put("currency", (Long) commonParam.get(DimTypesEnum.CURRENCY.getNumber()));
        return result;
    }

    // 获取对应模板版本
    private long getShowTemplateId(String templateNum, long fyid, long periodid, long modelid) {

        // Stays 0 when no candidate or no resolved id comes back, which getLinkParam reports as
        // template not found.
        long tempId = 0L;
        QFBuilder qfBuilder = new QFBuilder();
        qfBuilder.add("number", "=", templateNum);
        qfBuilder.add("model", "=", modelid);
        // Templates of types MSN and OTHERWP are left out; the types are compared as strings,
        // hence the concatenation with an empty string.
        qfBuilder.add("templatetype", "not in", Lists.newArrayList(TemplateTypeEnum.MSN.getType() + "", TemplateTypeEnum.OTHERWP.getType() + ""));
        DynamicObjectCollection doc = QueryServiceHelper.query("bcm_templateentity", "id", qfBuilder.toArray());
        Set<Long> ids = doc.stream().map(row -> row.getLong("id")).collect(Collectors.toSet());
        // Candidates are resolved against the model, year and period; the loop keeps the value of
        // the last entry iterated, so with several candidates the choice follows map order.
        Map<Long, Long> id2Right = TemplateUtil.getRightTplIdByVersioned(modelid, fyid, periodid, ids, true);
        for (Map.Entry<Long, Long> entry : id2Right.entrySet()) {
            tempId = entry.getValue();
        }
        return tempId;
    }
}
