/*
 * Declares the investment-relationship operations. All but createInvestPaperEntry take a JSON
 * string and answer with a string.
 */
package kd.fi.bcm.service;

import java.util.Map;

public interface InvestMsService {

    String addInvShareRela(String paramJson);

    Map<String, Object> createInvestPaperEntry(Map<String, Object> properties);

    String copyFromAnotherPeriod(String paramJson);

    String recalculateRatioRelation(String paramJson);

    String generateInvestPaper(String paramJson);

    String addInvRelation(String paramJson);
}
