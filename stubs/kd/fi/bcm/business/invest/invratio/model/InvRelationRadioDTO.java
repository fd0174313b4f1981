// Stand-in for the BCM product's investment ratio relation: investor org, invested org and the share.
package kd.fi.bcm.business.invest.invratio.model;

import java.math.BigDecimal;

import kd.fi.bcm.business.invest.api.dto.InvRecalculateRatioRelationDTO;

public class InvRelationRadioDTO extends InvRecalculateRatioRelationDTO {

    public String investOrgNum;
    public String investeeOrgNum;
    public BigDecimal shareRatio;
}
