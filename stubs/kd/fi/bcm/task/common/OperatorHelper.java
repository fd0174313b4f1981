// Stand-in for the BCM product's operation checks on orgs: write permission (PermissionServiceImpl), effective
// orgs (bcm_entitymembertree rows of the model, isenable not false) and the period status (bcm_mergecontrolentity
// rows of model, org, scenario, year, period: flowstatus C submitted, D or archivestatus D archived).
package kd.fi.bcm.task.common;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class OperatorHelper {

    private static String message(String text, List<String> numbers) {
        return numbers.isEmpty() ? "" : String.format(text, String.join(" ", numbers));
    }

    public static Pair<Set<Long>, String> dealNoPermOrgWithMsg(Long modelId, Set<Long> orgIds) {
        QFilter perm = PermissionServiceImpl.getInstance(modelId).getWritePermFilter(MemberReader.getDimensionIdByNum(modelId, "Entity"), "bcm_entitymembertree", "id");
        Set<Long> kept = new LinkedHashSet<>();
        List<String> refused = new ArrayList<>();
        for (Long id : orgIds) {
            DynamicObject row = new DynamicObject();
            row.set("id", id);
            if (perm.test(row))
                kept.add(id);
            else
                refused.add(MemberReader.findEntityMemberById(modelId, id).getNumber());
        }
        return Pair.onePair(kept, message("当前用户无组织%s的权限。", refused));
    }

    public static Pair<Set<Long>, String> getEffectiveEntityWithMsg(Long modelId, Long scenarioId, Long yearId, Long periodId, Set<Long> orgIds) {
        Set<Long> kept = new LinkedHashSet<>();
        List<String> refused = new ArrayList<>();
        for (Long id : orgIds) {
            IDNumberTreeNode org = MemberReader.findEntityMemberById(modelId, id);
            if (org != IDNumberTreeNode.NotFoundTreeNode && !"false".equals(String.valueOf(org.getProperty("isenable"))))
                kept.add(id);
            else
                refused.add(org.getNumber().isEmpty() ? String.valueOf(id) : org.getNumber());
        }
        return Pair.onePair(kept, message("组织%s无效。", refused));
    }

    public static String checkPeriodStatusWithMsg(Long modelId, Long scenarioId, Long yearId, Long periodId, Set<Long> orgIds) {
        List<String> locked = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bcm_mergecontrolentity", "org,flowstatus,archivestatus",
                new QFilter("model", "=", modelId).and("org", "in", orgIds).and("scenario", "=", scenarioId).and("year", "=", yearId)
                        .and("period", "=", periodId).toArray()))
            if ("C".equals(row.getString("flowstatus")) || "D".equals(row.getString("flowstatus")) || "D".equals(row.getString("archivestatus")))
                locked.add(MemberReader.findEntityMemberById(modelId, row.getLong("org")).getNumber());
        return message("组织%s的数据已提交或归档。", locked);
    }
}
