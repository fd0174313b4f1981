// Stand-in for the BCM product's investment service answer: success and a message, as JSON.
package kd.fi.bcm.business.invest.api.dto;

import com.alibaba.fastjson.JSON;

public class InvResultDTO {

    public boolean success;
    public String message;

    public static InvResultDTO success(String message) {
        return of(true, message);
    }

    public static InvResultDTO fail(String message) {
        return of(false, message);
    }

    private static InvResultDTO of(boolean success, String message) {
        InvResultDTO result = new InvResultDTO();
        result.success = success;
        result.message = message;
        return result;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
