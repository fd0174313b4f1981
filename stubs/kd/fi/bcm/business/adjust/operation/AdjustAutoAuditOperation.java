// Stand-in for the BCM product's audit operation: audits the chosen saved entries.
package kd.fi.bcm.business.adjust.operation;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.DataStore;

public class AdjustAutoAuditOperation extends AdjustBillOperation {

    public AdjustAutoAuditOperation(AdjustOperationContext ctx, List<Long> pks) {
        super(ctx, pks);
    }

    @Override
    protected String handle(DynamicObject bill) {
        if ("C".equals(bill.getString("status")))
            return String.format(ResManager.loadKDString("调整分录%s已审核。", "AdjustAutoAuditOperation_0", "fi-bcm-business"), bill.getString("number"));
        bill.set("status", "C");
        bill.set("auditor", RequestContext.get().getCurrUserId());
        DataStore.save(bill);
        return null;
    }
}
