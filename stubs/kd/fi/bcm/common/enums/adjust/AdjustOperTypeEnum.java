// Stand-in for the BCM product's adjustment operation types.
package kd.fi.bcm.common.enums.adjust;

public enum AdjustOperTypeEnum {
    PERIODCONTINUEOPERATION, YEARCONTINUEOPERATION, COPYOPERATION, CREATEAUTOOPERATION
}
