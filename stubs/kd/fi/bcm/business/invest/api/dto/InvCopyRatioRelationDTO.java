// Stand-in for the BCM product's request to copy the investment ratio relations of another period
// (sourceYearNum, sourcePeriodNum) into this one.
package kd.fi.bcm.business.invest.api.dto;

public class InvCopyRatioRelationDTO extends InvRecalculateRatioRelationDTO {

    public String sourceYearNum;
    public String sourcePeriodNum;
}
