// Stand-in for the BCM product's checks. A merge check of an org under its parent passes when the org sits under
// that parent in the entity tree, the parent's consolidation is calculated (calcstatus of its bcm_mergecontrolentity
// row) and the parent holds a ratio of the org (bcm_invrelation totalratio > 0). The result and the failed items
// are written to bcm_chkresult (one row per model, scenario, year, period, org, parent and report type).
package kd.fi.bcm.business.chkcheck.serviceHelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.business.mergecontrol.MergeStatusHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.chkcheck.CheckResultenum;
import kd.fi.bcm.common.util.LongUtil;

public class ChkCheckServiceHelper {

    public static CheckResultenum check(CalContext ctx) {
        String modelNum = (String) ctx.getProperty("model");
        long modelId = MemberReader.findModelIdByNum(modelNum);
        long sceneId = MemberReader.findScenaMemberByNum(modelNum, (String) ctx.getProperty("scenario")).getId();
        long yearId = MemberReader.findFyMemberByNum(modelNum, (String) ctx.getProperty("year")).getId();
        long periodId = MemberReader.findPeriodMemberByNum(modelNum, (String) ctx.getProperty("period")).getId();
        long orgId = LongUtil.toLong(ctx.getProperty("originalOrgId"));
        long parentId = LongUtil.toLong(ctx.getProperty("orgparent"));
        Object orgNum = ctx.getProperty("org");
        Object parentNum = ctx.getProperty("orgpnumber");
        QFilter period = new QFilter("model", "=", modelId).and("scenario", "=", sceneId).and("year", "=", yearId).and("period", "=", periodId);
        List<String> failed = new ArrayList<>();
        if (!QueryServiceHelper.exists("bcm_entitymembertree", new QFilter("model", "=", modelId).and("number", "=", orgNum).and("parent", "=", parentId).toArray()))
            failed.add(String.format("组织%s不是%s的下级组织。", orgNum, parentNum));
        DynamicObject control = MergeStatusHelper.getControl(modelId, sceneId, yearId, periodId, parentId);
        if (control == null || !control.getBoolean("calcstatus"))
            failed.add(String.format("组织%s未完成合并计算。", parentNum));
        if (!QueryServiceHelper.exists("bcm_invrelation", new QFilter[] {period, new QFilter("investorg", "=", parentId)
                .and("investeeorg", "=", orgId).and("totalratio", ">", 0)}))
            failed.add(String.format("组织%s没有%s的投资比例关系。", parentNum, orgNum));
        CheckResultenum result = failed.isEmpty() ? CheckResultenum.PASS : CheckResultenum.FAIL;
        QFilter key = new QFilter("org", "=", orgId).and("orgparent", "=", parentId).and("reporttype", "=", ctx.getProperty("reporttype"));
        DataStore.delete("bcm_chkresult", new QFilter[] {period, key});
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bcm_chkresult");
        row.set("model", modelId);
        row.set("scenario", sceneId);
        row.set("year", yearId);
        row.set("period", periodId);
        row.set("org", orgId);
        row.set("orgparent", parentId);
        row.set("reporttype", ctx.getProperty("reporttype"));
        row.set("chksource", String.valueOf(ctx.getProperty("chksourcetype")));
        row.set("result", result.name());
        row.set("message", String.join("\n", failed));
        DataStore.save(row);
        return result;
    }
}
