// Stand-in for the BCM product's investment microservice answer: code, message and data, as JSON.
package kd.fi.bcm.business.invest.api.dto;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class InvMsResult {

    public enum ResultEnum {
        SUCCESS(200, "成功"), PARAM_ERROR(400, "参数错误"), BUSINESS_EXCEPTION(500, "业务异常");

        final int code;
        final String message;

        ResultEnum(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public int code;
    public String message;
    public Object data;

    public static InvMsResult success() {
        return fail(ResultEnum.SUCCESS);
    }

    public static InvMsResult fail(ResultEnum type) {
        InvMsResult result = new InvMsResult();
        result.code = type.code;
        result.message = type.message;
        return result;
    }

    public InvMsResult setData(Object data) {
        this.data = data;
        return this;
    }

    public InvMsResult setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this, SerializerFeature.DisableCircularReferenceDetect);
    }
}
