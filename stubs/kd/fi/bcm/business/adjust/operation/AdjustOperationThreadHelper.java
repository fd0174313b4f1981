// Stand-in for the BCM product's adjustment operation records (bcm_adjustoperlog rows).
package kd.fi.bcm.business.adjust.operation;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.enums.adjust.AdjustOperTypeEnum;

public class AdjustOperationThreadHelper {

    public static DynamicObject createAdjustOperRecord(AdjustOperTypeEnum type, Long modelId, Long scenarioId, Long yearId, Long periodId, int count) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("bcm_adjustoperlog");
        record.set("opertype", type.name());
        record.set("model", modelId);
        record.set("scenario", scenarioId);
        record.set("year", yearId);
        record.set("period", periodId);
        record.set("count", count);
        record.set("creator", RequestContext.get().getCurrUserId());
        record.set("createtime", new Date());
        record.set("status", "running");
        return DataStore.save(record);
    }

    public static DynamicObject getAdjLogFromCache(Long id) {
        return BusinessDataServiceHelper.loadSingle(id, "bcm_adjustoperlog");
    }
}
