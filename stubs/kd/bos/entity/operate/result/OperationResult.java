// Stand-in for the hosting platform's operation result: bills done, errors per bill and an overall message.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final List<Object> successPkIds = new ArrayList<>();
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private int billCount;
    private String message;
    private boolean success = true;

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(OperateErrorInfo info) {
        allErrorInfo.add(info);
        success = false;
    }

    public int getBillCount() {
        return billCount;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void mergeOperateResult(OperationResult other) {
        successPkIds.addAll(other.successPkIds);
        allErrorInfo.addAll(other.allErrorInfo);
        billCount += other.billCount;
        success = success && other.success;
        if (other.message != null)
            message = message == null ? other.message : message + other.message;
    }
}
