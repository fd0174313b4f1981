// Stand-in for the EPBS product's common business service: what a BCM application answers to EPBS.
package kd.epm.epbs.business.mservice;

import java.util.Set;

import kd.epm.epbs.common.bean.EpbsContext;

public interface EpbsBizCommonMsService {

    Set<Long> queryModelPerm(EpbsContext context);
}
