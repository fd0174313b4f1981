// Stand-in for the BCM product's member permission service of a model for the current user.
package kd.fi.bcm.business.permission.perm;

public interface PermissionService {

    PermPackageList getDimPermSet(Long dimId);

    boolean hasWriteOrReadPerm(Long dimId, Long memberId);
}
