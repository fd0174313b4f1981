// Stand-in for the BCM product's checked save of new adjusting entries: org of the model, lines present and
// balanced (debit = credit), number not taken; the entries are saved with the context's members.
package kd.fi.bcm.business.adjust.util;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class AdjustOperationHelper {

    public static OperationResult saveDataWithCheck(AdjustOperationContext ctx, List<DynamicObject> heads, Map<Long, List<DynamicObject>> datas) {
        OperationResult op = new OperationResult();
        op.setBillCount(heads.size());
        for (DynamicObject head : heads) {
            List<DynamicObject> lines = datas.getOrDefault(head.getLong("id"), List.of());
            String error = check(ctx, head, lines);
            if (error != null) {
                op.addErrorInfo(new OperateErrorInfo(head.getLong("id"), error));
                continue;
            }
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("bcm_rptadjust");
            DataStore.copy(head).getValues().forEach(bill::set);
            bill.set("model", ctx.getModelId());
            bill.set("scenario", ctx.getScenarioId());
            bill.set("year", ctx.getYearId());
            bill.set("period", ctx.getPeriodId());
            bill.set("status", "A");
            bill.set("issystomdd", ctx.getUserObject("isSysToMDD"));
            bill.set("entryentity", new DynamicObjectCollection(lines));
            DataStore.save(bill);
            op.getSuccessPkIds().add(head.getLong("id"));
        }
        return op;
    }

    private static String check(AdjustOperationContext ctx, DynamicObject head, List<DynamicObject> lines) {
        if (MemberReader.findEntityMemberById(ctx.getModelId(), head.getLong("entity")) == IDNumberTreeNode.NotFoundTreeNode)
            return ResManager.loadKDString("组织不存在。", "AdjustOperationHelper_0", "fi-bcm-business");
        if (lines.isEmpty())
            return ResManager.loadKDString("调整分录没有分录行。", "AdjustOperationHelper_1", "fi-bcm-business");
        BigDecimal balance = lines.stream().map(l -> l.getBigDecimal("debit").subtract(l.getBigDecimal("credit"))).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (balance.signum() != 0)
            return ResManager.loadKDString("调整分录借贷不平衡。", "AdjustOperationHelper_2", "fi-bcm-business");
        if (!DataStore.find("bcm_rptadjust", new QFilter("model", "=", ctx.getModelId()).and("number", "=", head.getString("number")).toArray()).isEmpty())
            return ResManager.loadKDString("单据编号已存在。", "AdjustOperationHelper_3", "fi-bcm-business");
        return null;
    }
}
