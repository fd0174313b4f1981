// Stand-in for the BCM product's share relation (investor org holds shareRatio of the invested org in a period).
package kd.fi.bcm.business.invest.api.dto;

import kd.fi.bcm.business.invest.invratio.model.InvRelationRadioDTO;

public class InvShareRelaDTO extends InvRelationRadioDTO {
}
