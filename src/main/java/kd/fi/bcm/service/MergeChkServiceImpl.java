/*
 * Runs a merge-combine check for one organization. A string parameter becomes a check context,
 * whose dimension numbers build a calculation context, and extra properties mark the report type,
 * merge source and parent organization. The check helper evaluates it, and the result enum comes
 * back as text.
 */
package kd.fi.bcm.service;

import kd.fi.bcm.business.allinone.service.chk.MergeChkCheckContext;
import kd.fi.bcm.business.chkcheck.serviceHelper.ChkCheckServiceHelper;
import kd.fi.bcm.business.formula.calculate.ctx.CalContext;
import kd.fi.bcm.common.enums.chkcheck.CHKReportType;
import kd.fi.bcm.common.enums.chkcheck.CheckResultenum;
import kd.fi.bcm.common.enums.chkcheck.ChkSourceEnum;

public class MergeChkServiceImpl implements MergeChkService {
    public String doCheck(String param) {
        MergeChkCheckContext mergeChkCheckContext = MergeChkCheckContext.cast2Self(param);
        // Arguments are positional: model, org, year, period, scenario, then currency.
        CalContext calContext = new CalContext(mergeChkCheckContext.getModel().getNumber(), mergeChkCheckContext.getOrg().getNumber(), mergeChkCheckContext.getYear().getNumber(), mergeChkCheckContext.getPeriod().getNumber(), mergeChkCheckContext.getScenario().getNumber(), mergeChkCheckContext.getCurrencyNum());
        calContext.setProperty("reporttype", CHKReportType.mergecombine.getSign());
        calContext.setProperty("chksourcetype", ChkSourceEnum.MERGE);
        // The parent organization's id and number travel with the child's own id.
        calContext.setProperty("orgparent", mergeChkCheckContext.getParentOrg().getId());
        calContext.setProperty("orgpnumber", mergeChkCheckContext.getParentOrg().getNumber());
        calContext.setProperty("originalOrgId", mergeChkCheckContext.getOrg().getId());
        CheckResultenum checkResultenum = ChkCheckServiceHelper.check(calContext);
        // Callers receive the enum's string form rather than the enum itself.
        return checkResultenum.toString();
    }
}
