// Stand-in for the BCM product's consolidation calculation: calculates the org's merge nodes from the bottom up,
// marking each calculated (calcstatus of its bcm_mergecontrolentity row) unless its flow is submitted, and logs
// what it did for which org.
package kd.fi.bcm.business.allinone.service.mc;

import java.util.List;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.fi.bcm.business.allinone.model.ExecuteContext;
import kd.fi.bcm.business.mergecontrol.MergeStatusHelper;
import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class McCalculateExecuteService {

    public final StringJoiner logCollector = new StringJoiner("\n");

    public void executeService(ExecuteContext ctx) {
        if (ctx.getOrg().isLeaf())
            logCollector.add(String.format("%s：不是合并节点，无需合并计算。", ctx.getOrg().getNumber()));
        calculate(ctx, ctx.getOrg());
    }

    private void calculate(ExecuteContext ctx, IDNumberTreeNode org) {
        List<IDNumberTreeNode> children = org.getChildren();
        if (children.isEmpty())
            return;
        children.forEach(child -> calculate(ctx, child));
        long[] keys = {ctx.getModel().getId(), ctx.getScenario().getId(), ctx.getYear().getId(), ctx.getPeriod().getId(), org.getId()};
        if (MergeStatusHelper.getMcStatus(keys[0], keys[1], keys[2], keys[3], keys[4]).getFlow().isSubmit()) {
            logCollector.add(String.format("%s：流程已提交，跳过合并计算。", org.getNumber()));
            return;
        }
        MergeStatusHelper.setControl(keys[0], keys[1], keys[2], keys[3], keys[4], "calcstatus", true);
        logCollector.add(String.format("%s：合并计算完成（%s %s %s %s），合并下级组织%s。", org.getNumber(), ctx.getScenario().getNumber(),
                ctx.getYear().getNumber(), ctx.getPeriod().getNumber(), ctx.getCurrencyNum(),
                children.stream().map(IDNumberTreeNode::getNumber).collect(Collectors.joining(","))));
    }
}
