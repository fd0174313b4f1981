// Stand-in for the EPBS product's parameter helper: turns a parameter's stored text into its value.
package kd.epm.epbs.business.paramsetting.util;

import com.alibaba.fastjson.JSON;

import kd.epm.epbs.business.paramsetting.enums.PsDataTypeEnum;

public class ParamSettingUtils {

    public static Object convertParams2Object(PsDataTypeEnum type, String params) {
        if (type == PsDataTypeEnum.JSON)
            return JSON.parseObject(params);
        return params;
    }
}
