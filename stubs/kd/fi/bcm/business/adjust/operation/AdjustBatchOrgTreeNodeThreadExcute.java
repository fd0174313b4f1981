// Stand-in for the BCM product's batch creation of automatic entries: for each org of the tree, each enabled
// adjustment rule (bcm_adjustrule, type "adjust" or "elim" as chosen) replaces that org's automatic entry of the rule.
package kd.fi.bcm.business.adjust.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.adjust.model.AdjustBatchCreateParam;
import kd.fi.bcm.business.tree.dimension.OrgTreeNode;
import kd.fi.bcm.common.util.LongUtil;

public class AdjustBatchOrgTreeNodeThreadExcute {

    private final AdjustOperationContext ctx;
    private final AdjustBatchCreateParam param;
    private final AdjRecordLog log;
    private OrgTreeNode orgTreeNode;

    public AdjustBatchOrgTreeNodeThreadExcute(AdjustOperationContext ctx, Long orgId, AdjustBatchCreateParam param, AdjRecordLog log) {
        this.ctx = ctx;
        this.param = param;
        this.log = log;
    }

    public void setOrgTreeNode(OrgTreeNode orgTreeNode) {
        this.orgTreeNode = orgTreeNode;
    }

    public void excute() {
        List<String> types = new ArrayList<>();
        if (param.isCreateAdjust())
            types.add("adjust");
        if (param.isCreateElim())
            types.add("elim");
        List<DynamicObject> rules = DataStore.find("bcm_adjustrule",
                new QFilter("model", "=", ctx.getModelId()).and("enable", "=", true).and("type", "in", types).toArray());
        orgTreeNode.iterate(10, org -> {
            Long orgId = LongUtil.toLong(org.getId());
            if (rules.isEmpty()) {
                log.fail(orgId, String.format(ResManager.loadKDString("组织%s没有可用的调整规则。", "AdjustBatchOrgTreeNodeThreadExcute_0", "fi-bcm-business"), org.getNumber()));
                return;
            }
            for (DynamicObject rule : rules) {
                DataStore.delete("bcm_rptadjust", ctx.entryFilter().and("entity", "=", orgId).and("rule", "=", rule.getLong("id")).and("isauto", "=", true).toArray());
                DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("bcm_rptadjust");
                bill.set("number", rule.getString("number") + "-" + org.getNumber());
                bill.set("model", ctx.getModelId());
                bill.set("scenario", ctx.getScenarioId());
                bill.set("year", ctx.getYearId());
                bill.set("period", ctx.getPeriodId());
                bill.set("entity", orgId);
                bill.set("rule", rule.getLong("id"));
                bill.set("isauto", true);
                bill.set("status", "A");
                rule.getDynamicObjectCollection("entryentity").forEach(line -> {
                    DynamicObject copy = DataStore.copy(line);
                    copy.set("id", 0L);
                    bill.getDynamicObjectCollection("entryentity").add(copy);
                });
                DataStore.save(bill);
            }
            log.success(orgId);
        });
    }
}
