// Stand-in for the BCM product's request to recalculate the investment ratio relations of a period (member numbers).
package kd.fi.bcm.business.invest.api.dto;

public class InvRecalculateRatioRelationDTO {

    public String modelNum;
    public String scenarioNum;
    public String yearNum;
    public String periodNum;
}
