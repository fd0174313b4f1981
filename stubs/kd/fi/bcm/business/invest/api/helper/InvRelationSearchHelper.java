// Stand-in for the BCM product's investment ratio relations: bcm_invrelation rows (model, scenario, year, period,
// investorg, investeeorg, shareratio: the direct share, totalratio: direct and indirect), added one by one,
// recalculated from the share relations (bcm_invsharerela) of the period or copied from another period.
package kd.fi.bcm.business.invest.api.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.invest.api.dto.InvCopyRatioRelationDTO;
import kd.fi.bcm.business.invest.api.dto.InvMsResult;
import kd.fi.bcm.business.invest.api.dto.InvRecalculateRatioRelationDTO;
import kd.fi.bcm.business.invest.invratio.model.InvRelationRadioDTO;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class InvRelationSearchHelper {

    public static InvMsResult addInvRelation(InvRelationRadioDTO dto) {
        if (dto.shareRatio == null || dto.shareRatio.signum() < 0 || dto.shareRatio.compareTo(BigDecimal.ONE) > 0)
            return InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setMessage("持股比例应在0到1之间。");
        Map<String, Object> key = periodOf(dto, dto.yearNum, dto.periodNum);
        DynamicObject row = saveRelation("bcm_invrelation", key, org(dto.modelNum, dto.investOrgNum), org(dto.modelNum, dto.investeeOrgNum),
                Map.of("shareratio", dto.shareRatio, "totalratio", dto.shareRatio));
        return InvMsResult.success().setData(view(row));
    }

    public static InvMsResult recalculateRatioRelation(InvRecalculateRatioRelationDTO dto) {
        Map<String, Object> key = periodOf(dto, dto.yearNum, dto.periodNum);
        Map<Long, Map<Long, BigDecimal>> direct = new HashMap<>();
        for (DynamicObject share : DataStore.find("bcm_invsharerela", filter(key)))
            direct.computeIfAbsent(share.getLong("investorg"), k -> new HashMap<>()).put(share.getLong("investeeorg"), share.getBigDecimal("shareratio"));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Long investor : direct.keySet()) {
            totals(direct, investor, new HashSet<>(Set.of(investor))).forEach((investee, total) -> data.add(view(saveRelation("bcm_invrelation", key,
                    investor, investee, Map.of("shareratio", direct.get(investor).getOrDefault(investee, BigDecimal.ZERO), "totalratio", total)))));
        }
        return InvMsResult.success().setData(data);
    }

    public static InvMsResult copyFromAnotherPeriod(InvCopyRatioRelationDTO dto) {
        Map<String, Object> key = periodOf(dto, dto.yearNum, dto.periodNum);
        List<DynamicObject> rows = DataStore.find("bcm_invrelation", filter(periodOf(dto, dto.sourceYearNum, dto.sourcePeriodNum)));
        if (rows.isEmpty())
            return InvMsResult.fail(InvMsResult.ResultEnum.BUSINESS_EXCEPTION).setMessage("来源期间没有投资比例关系。");
        List<Map<String, Object>> data = new ArrayList<>();
        for (DynamicObject row : rows)
            data.add(view(saveRelation("bcm_invrelation", key, row.getLong("investorg"), row.getLong("investeeorg"),
                    Map.of("shareratio", row.getBigDecimal("shareratio"), "totalratio", row.getBigDecimal("totalratio")))));
        return InvMsResult.success().setData(data);
    }

    /** Shares of the investor in each org it holds directly or through the orgs it holds. */
    private static Map<Long, BigDecimal> totals(Map<Long, Map<Long, BigDecimal>> direct, Long investor, Set<Long> path) {
        Map<Long, BigDecimal> result = new HashMap<>();
        direct.getOrDefault(investor, Map.of()).forEach((investee, share) -> {
            if (!path.add(investee))
                return;
            result.merge(investee, share, BigDecimal::add);
            totals(direct, investee, path).forEach((org, total) -> result.merge(org, share.multiply(total), BigDecimal::add));
            path.remove(investee);
        });
        return result;
    }

    /** Model, scenario, year and period ids of the numbers; an unknown one is refused. */
    public static Map<String, Object> periodOf(InvRecalculateRatioRelationDTO dto, String yearNum, String periodNum) {
        Map<String, Object> key = new LinkedHashMap<>();
        key.put("model", MemberReader.findModelIdByNum(dto.modelNum));
        if ((Long) key.get("model") == 0L)
            throw new KDBizException(String.format("体系%s不存在。", dto.modelNum));
        key.put("scenario", id(MemberReader.findScenaMemberByNum(dto.modelNum, dto.scenarioNum), dto.scenarioNum));
        key.put("year", id(MemberReader.findFyMemberByNum(dto.modelNum, yearNum), yearNum));
        key.put("period", id(MemberReader.findPeriodMemberByNum(dto.modelNum, periodNum), periodNum));
        return key;
    }

    public static long org(String modelNum, String orgNum) {
        return id(MemberReader.findEntityMemberByNum(modelNum, orgNum), orgNum);
    }

    private static long id(IDNumberTreeNode node, String number) {
        if (node == IDNumberTreeNode.NotFoundTreeNode)
            throw new KDBizException(String.format("成员%s不存在。", number));
        return node.getId();
    }

    private static QFilter[] filter(Map<String, Object> key) {
        return key.entrySet().stream().map(e -> new QFilter(e.getKey(), "=", e.getValue())).toArray(QFilter[]::new);
    }

    /** Saves the values on the relation of the investor over the invested org in the key's period, made when missing. */
    public static DynamicObject saveRelation(String entity, Map<String, Object> period, long investor, long investee, Map<String, Object> values) {
        Map<String, Object> key = new LinkedHashMap<>(period);
        key.put("investorg", investor);
        key.put("investeeorg", investee);
        DynamicObject row = BusinessDataServiceHelper.loadSingleFromCache(entity, filter(key));
        if (row == null) {
            row = BusinessDataServiceHelper.newDynamicObject(entity);
            key.forEach(row::set);
        }
        values.forEach(row::set);
        return DataStore.save(row);
    }

    private static Map<String, Object> view(DynamicObject row) {
        long modelId = row.getLong("model");
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("investor", MemberReader.findEntityMemberById(modelId, row.getLong("investorg")).getNumber());
        view.put("investee", MemberReader.findEntityMemberById(modelId, row.getLong("investeeorg")).getNumber());
        view.put("shareratio", row.getBigDecimal("shareratio"));
        view.put("totalratio", row.getBigDecimal("totalratio"));
        return view;
    }
}
