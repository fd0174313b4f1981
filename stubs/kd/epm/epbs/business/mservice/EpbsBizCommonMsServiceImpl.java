// Stand-in for the EPBS product's base class of an application's common business service.
package kd.epm.epbs.business.mservice;

public abstract class EpbsBizCommonMsServiceImpl implements EpbsBizCommonMsService {
}
