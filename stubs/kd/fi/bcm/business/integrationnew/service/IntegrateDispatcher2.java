// Stand-in for the BCM product's integration dispatcher: runs each org-scheme pair at once and writes one
// bcm_schedule_statuslog row per pair (schedulelog = the run's mark, status 3 done or 4 failed, message,
// integrateexeclog = {model, org, scheme, scenario, year, period, currency}). A pair fails when a
// bcm_mergecontrolentity row of the org and period has flowstatus C/D or archivestatus D: its data is locked.
package kd.fi.bcm.business.integrationnew.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.integration.CollectStatusEnum;
import kd.fi.bcm.common.util.GlobalIdUtil;

public class IntegrateDispatcher2 {

    private static final Log log = LogFactory.getLog(IntegrateDispatcher2.class);

    /** {"model": shownumber, "scenario", "year", "period": numbers, "schemes": [numbers], "orgs": [numbers, default all stored orgs]} */
    @SuppressWarnings("unchecked")
    public static Object submitTaskByExecute(Map<String, Object> param) {
        Long modelId = MemberReader.findModelIdByShowNum((String) param.get("model"));
        String modelNum = MemberReader.findModelNumberById(modelId);
        if (modelNum == null)
            throw new KDBizException("体系不存在：" + param.get("model"));
        IntegrateEntity entity = new IntegrateEntity();
        entity.setModel(modelId, modelNum);
        IDNumberTreeNode[] nodes = {MemberReader.findScenaMemberByNum(modelNum, (String) param.get("scenario")),
                MemberReader.findFyMemberByNum(modelNum, (String) param.get("year")), MemberReader.findPeriodMemberByNum(modelNum, (String) param.get("period"))};
        for (IDNumberTreeNode node : nodes)
            if (node == IDNumberTreeNode.NotFoundTreeNode)
                throw new KDBizException("情景、财年或期间不存在：" + param);
        entity.setScene(nodes[0].getId(), nodes[0].getNumber());
        entity.setYear(nodes[1].getId(), nodes[1].getNumber());
        entity.setPeriod(nodes[2].getId(), nodes[2].getNumber());
        QFilter orgFilter = new QFilter("model", "=", modelId).and("storagetype", "!=", "2");
        if (param.get("orgs") != null)
            orgFilter.and("number", "in", param.get("orgs"));
        List<DynamicObject> schemes = QueryServiceHelper.query("bcm_isscheme", "id,number",
                new QFilter("model", "=", modelId).and("number", "in", (List<String>) param.getOrDefault("schemes", List.of())).toArray());
        for (DynamicObject org : QueryServiceHelper.query("bcm_entitymembertree", "id,number", orgFilter.toArray()))
            for (DynamicObject scheme : schemes)
                entity.addOrgSchemePair(org.getLong("id"), org.getString("number"), scheme.getLong("id"), scheme.getString("number"));
        if (entity.pairs.isEmpty())
            throw new KDBizException("没有可执行的组织和方案。");
        long mark = GlobalIdUtil.genGlobalLongId();
        Map<String, Object> result = new HashMap<>();
        result.put("mark", mark);
        result.put("results", dispatch(entity, mark));
        return result;
    }

    public static void submitTask2(IntegrateEntity entity, boolean isMsCall, Object callback) {
        dispatch(entity, GlobalIdUtil.genGlobalLongId());
    }

    public static void submitTask2(IntegrateEntity entity, boolean isMsCall, boolean isAll, Object callback) {
        dispatch(entity, GlobalIdUtil.genGlobalLongId());
    }

    /** Runs the entity's pairs under the mark; answers one {org, scheme, status, message} per pair. */
    public static List<Map<String, Object>> dispatch(IntegrateEntity entity, long mark) {
        Map<String, DynamicObject> m = entity.members;
        List<Map<String, Object>> results = new ArrayList<>();
        for (DynamicObject[] pair : entity.pairs.values()) {
            DynamicObject control = QueryServiceHelper.queryOne("bcm_mergecontrolentity", "archivestatus,flowstatus",
                    new QFilter("model", "=", m.get("model")).and("org", "=", pair[0]).and("scenario", "=", m.get("scenario"))
                            .and("year", "=", m.get("year")).and("period", "=", m.get("period")).toArray());
            boolean locked = control != null && ("C".equals(control.getString("flowstatus")) || "D".equals(control.getString("flowstatus"))
                    || "D".equals(control.getString("archivestatus")));
            String what = String.format("%s %s %s/%s/%s", pair[1].getString("number"), pair[0].getString("number"),
                    m.get("scenario").getString("number"), m.get("year").getString("number"), m.get("period").getString("number"));
            String message = (locked ? "集成失败，组织数据已提交或归档：" : "集成完成：") + what;
            DynamicObject execLog = BusinessDataServiceHelper.newDynamicObject("bcm_integrateexeclog");
            m.forEach(execLog::set);
            execLog.set("org", pair[0]);
            execLog.set("scheme", pair[1]);
            DynamicObject status = BusinessDataServiceHelper.newDynamicObject("bcm_schedule_statuslog");
            status.set("schedulelog", mark);
            status.set("status", String.valueOf((locked ? CollectStatusEnum.FAIL : CollectStatusEnum.SUCCESS).getValue()));
            status.set("message", message);
            status.set("batchname", entity.customParams.get("batchname"));
            status.set("integrateexeclog", execLog);
            SaveServiceHelper.save(new DynamicObject[] {status});
            log.warn(message);
            Map<String, Object> result = new HashMap<>();
            result.put("org", pair[0].getString("number"));
            result.put("scheme", pair[1].getString("number"));
            result.put("status", status.getString("status"));
            result.put("message", message);
            results.add(result);
        }
        return results;
    }
}
