// Stand-in for the BCM product's adjustment operation log: counts, failures, and the bcm_adjustoperlog row it ends.
package kd.fi.bcm.business.adjust.operation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.DataStore;

public class AdjRecordLog {

    private DynamicObject record;
    private int count;
    private final AtomicInteger successCount = new AtomicInteger();
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> errors = new ArrayList<>();

    public void loadRecord(DynamicObject record, String operator) {
        this.record = record;
        this.count = record.getInt("count");
        record.set("operator", operator);
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void success(Object pk) {
        successPkIds.add(pk);
        successCount.incrementAndGet();
    }

    public void fail(Object pk, String message) {
        errors.add(new OperateErrorInfo(pk, message));
    }

    public void endLog() {
        if (record == null)
            return;
        record.set("status", errors.isEmpty() ? "success" : "failed");
        record.set("successcount", successCount.get());
        record.set("failedlog", errors.stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("\n")));
        record.set("endtime", new Date());
        DataStore.save(record);
    }

    public OperationResult toOperationResult() {
        OperationResult op = new OperationResult();
        op.setBillCount(count);
        op.getSuccessPkIds().addAll(successPkIds);
        errors.forEach(op::addErrorInfo);
        return op;
    }

    public AtomicInteger getSuccessConut() {
        return successCount;
    }

    public int getCount() {
        return count;
    }
}
