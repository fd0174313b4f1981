// Stand-in for the BCM product's investment org checks: write permission on orgs (bcm_orgperm rows: model, user,
// org, readonly) and open data periods (when the model's CM012 setting asks for them, see PeriodSettingHelper).
package kd.fi.bcm.business.invest.invratio;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.period.PeriodSettingHelper;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;

public class InvRelationSearchService {

    /** The orgs on which the current user may write. */
    public static Set<Long> dealNoPermOrg(Set<Long> orgs, Long modelId) {
        return orgs.stream().filter(org -> QueryServiceHelper.exists("bcm_orgperm", new QFilter("model", "=", modelId)
                .and("user", "=", RequestContext.get().getCurrUserId()).and("org", "=", org).and("readonly", "!=", true).toArray()))
                .collect(Collectors.toSet());
    }

    /** Takes the orgs whose data period is closed out of the orgs and gives the rest. */
    public static Set<Long> dealPeriodOpen(Long modelId, Set<Long> orgs, Long sceneId, Long yearId, Long periodId) {
        if (ConfigServiceHelper.getBoolParam(modelId, "CM012"))
            orgs.removeIf(org -> !PeriodSettingHelper.checkPeriodStatus(modelId, MemberReader.findEntityMemberById(modelId, org).getNumber(),
                    sceneId, yearId, periodId, "datastatus"));
        return orgs;
    }
}
