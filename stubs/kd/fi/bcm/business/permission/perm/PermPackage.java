// Stand-in for the BCM product's permission package: one permission and the members that carry it.
package kd.fi.bcm.business.permission.perm;

import java.util.Set;

import kd.fi.bcm.common.enums.Permission.DataTypeEnum;

public class PermPackage {

    private final DataTypeEnum perm;
    private final Set<Long> permSet;

    public PermPackage(DataTypeEnum perm, Set<Long> permSet) {
        this.perm = perm;
        this.permSet = permSet;
    }

    public DataTypeEnum getPerm() {
        return perm;
    }

    public Set<Long> getPermSet() {
        return permSet;
    }
}
