/*
 * Builds link-query parameter maps from a JSON request, one map per formula entry that resolves
 * completely. Each formula's "short.member" items are laid over a copy of the shared member map,
 * keyed by full dimension number. Only entries whose map size equals the model's dimension count
 * are kept. The template comes from the request's linkTemplate map, or else from the first match
 * that LinkQueryUtil returns. MemberReader then turns the entity, scenario, year, period and
 * currency numbers into ids.
 */
package kd.fi.bcm.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.util.StringUtils;
import kd.fi.bcm.business.linkquery.LinkQueryUtil;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.ObjectSerialUtil;

public class VFormulaLinkMsServiceImpl implements VFormulaLinkMsService {

    @Override
    public List<Map<String, Object>> getLinkParam(String paramJson) {
        // 所需内容
        /*
         * 1. 公式里的成员转化为分析维和分析维成员
         * 2. 根据以上的分析维和分析维成员 -> 模板
         * 3. 报表模型，以上的分析维和分析维成员，模板
         * 4. 格式化成联查使用的数据结构
         */
        Map argsMap = ObjectSerialUtil.parseObject(paramJson, Map.class);
        Map<String, Object> common = (Map<String, Object>) argsMap.get("commParam");
        long modelId = (Long) common.get("model");
        String modelNum = MemberReader.findModelNumberById(modelId);
        Map<String, String> dimShort2Num = MemberReader.getDimensionShortNumber2NumberMap(modelNum);
        Map<String, String> dimMemberMap = (Map<String, String>) common.get("memberMap");
        Map<String, List<String>> formulaParam = (Map<String, List<String>>) argsMap.get("param");
        Map<String, Long> templateMap = (Map<String, Long>) argsMap.get("linkTemplate");
        List<Map<String, Object>> result = new ArrayList<>();

        formulaParam.forEach((formulaKey, paramValues) -> {
            // A fresh copy for each formula keeps one formula's overlays from leaking into the
            // next.
            Map<String, String> map = new HashMap<>(dimMemberMap);
            paramValues.forEach(item -> {
                int index = item.indexOf(".");
                // The dot must not be at position zero, so items with no dot or an empty short
                // number are skipped. For example, "X.M1" stores M1 under the full number mapped
                // from X.
                if (index > 0) {
                    map.put(dimShort2Num.get(item.substring(0, index)), item.substring(index + 1));
                }
            });

            // 处理公司
            String org = map.get("Entity");
            if (!StringUtils.isEmpty(org) && org.contains("_")) {
                // Keeps only the text after the first underscore, so "A_B" becomes "B" and "A_B_C"
                // also becomes "B".
                map.put("Entity", org.split("_")[1]);
            }

            // Compares counts only, so a formula that lacks any dimension is silently left out of
            // the result.
            if (map.size() != dimShort2Num.size()) {
                return;
            }
            Long templateId = templateMap.get(formulaKey);
            if (templateId == null) {
                Map<Long, Long> matchTemplates = LinkQueryUtil.getMatchTemplates(modelId, map);
                Set<Long> rtnTempIds = matchTemplates.keySet();
                if (rtnTempIds.isEmpty()) {
                    return;
                } else {
                    // Takes whichever key the returned map's iterator yields first.
                    templateId = rtnTempIds.iterator().next();
                }

            }

            Map<String, Object> linkParam = new HashMap<>();
            linkParam.put("entity", MemberReader.findEntityMemberByNum(modelNum, map.get("Entity")).getId());
            linkParam.put("scene", MemberReader.findScenaMemberByNum(modelNum, map.get("Scenario")).getId());
            linkParam.put("fyear", MemberReader.findFyMemberByNum(modelNum, map.get("Year")).getId());
            linkParam.put("period", MemberReader.findPeriodMemberByNum(modelNum, map.get("Period")).getId());
            linkParam.put("currency", MemberReader.findCurrencyMemberByNum(modelNum, map.get("Currency")).getId());
            linkParam.put("tem", templateId);
            linkParam.put("model", modelId);
            // The whole resolved dimension-to-member map is passed on with the ids.
            linkParam.put("numtomems", map);
            result.add(linkParam);

        });
        return result;
    }
}
