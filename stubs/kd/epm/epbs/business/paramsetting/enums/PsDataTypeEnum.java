// Stand-in for the EPBS product's parameter value types.
package kd.epm.epbs.business.paramsetting.enums;

public enum PsDataTypeEnum {
    JSON
}
