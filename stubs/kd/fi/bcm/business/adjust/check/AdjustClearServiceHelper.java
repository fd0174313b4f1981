// Stand-in for the BCM product's clearing of automatically created adjusting entries.
package kd.fi.bcm.business.adjust.check;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.adjust.operation.AdjustBillOperation;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;

public class AdjustClearServiceHelper {

    public static OperationResult batchDeleteAutoAdjust(String operator, Long modelId, Long scenarioId, Long yearId, Long periodId, List<Long> pks) {
        AdjustBillOperation delete = new AdjustBillOperation(new AdjustOperationContext(modelId, scenarioId, yearId, periodId), pks) {
            @Override
            protected String handle(DynamicObject bill) {
                if (!bill.getBoolean("isauto"))
                    return String.format(ResManager.loadKDString("调整分录%s不是自动生成的，不能删除。", "AdjustClearServiceHelper_0", "fi-bcm-business"), bill.getString("number"));
                if ("C".equals(bill.getString("status")))
                    return String.format(ResManager.loadKDString("调整分录%s已审核，不能删除。", "AdjustClearServiceHelper_1", "fi-bcm-business"), bill.getString("number"));
                DataStore.delete("bcm_rptadjust", new QFilter("id", "=", bill.getLong("id")).toArray());
                return null;
            }
        };
        delete.getAdjLog().setCount(pks.size());
        delete.excute();
        return delete.getOperationResult();
    }
}
