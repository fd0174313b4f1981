// Stand-in helper of the BCM product's adjustment operations: runs one step over each chosen entry of the context.
package kd.fi.bcm.business.adjust.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.DataStore;

public abstract class AdjustBillOperation {

    private final AdjustOperationContext ctx;
    private final List<Long> pks;
    private final AdjRecordLog adjLog = new AdjRecordLog();

    protected AdjustBillOperation(AdjustOperationContext ctx, List<Long> pks) {
        this.ctx = ctx;
        this.pks = pks;
    }

    public AdjRecordLog getAdjLog() {
        return adjLog;
    }

    /** @return the error message, or null when the entry was handled */
    protected abstract String handle(DynamicObject bill);

    public void excute() {
        for (Long pk : pks) {
            List<DynamicObject> bills = DataStore.find("bcm_rptadjust", ctx.entryFilter().and("id", "=", pk).toArray());
            String error = bills.isEmpty() ? ResManager.loadKDString("调整分录不存在。", "AdjustBillOperation_0", "fi-bcm-business") : handle(bills.get(0));
            if (error == null)
                adjLog.success(pk);
            else
                adjLog.fail(pk, error);
        }
    }

    public OperationResult getOperationResult() {
        return adjLog.toOperationResult();
    }
}
