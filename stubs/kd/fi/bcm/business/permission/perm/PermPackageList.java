// Stand-in for the BCM product's permissions of a dimension: the default and one package per permission given.
package kd.fi.bcm.business.permission.perm;

import java.util.List;

import kd.fi.bcm.common.enums.Permission.DataTypeEnum;

public class PermPackageList {

    private final DataTypeEnum defaultPerm;
    private final List<PermPackage> list;

    public PermPackageList(DataTypeEnum defaultPerm, List<PermPackage> list) {
        this.defaultPerm = defaultPerm;
        this.list = list;
    }

    public DataTypeEnum getDefaultPerm() {
        return defaultPerm;
    }

    public List<PermPackage> getList() {
        return list;
    }
}
