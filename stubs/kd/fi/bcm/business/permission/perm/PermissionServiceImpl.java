// Stand-in for the BCM product's member permissions of a model for the current user: the user's bcm_memberperm
// rows (model, user, dimension, member, perm 0 none / 1 read / 2 write), else the dimension's defaultperm
// (none when not set); a model admin (bcm_modelperm row with isadmin) holds every member.
package kd.fi.bcm.business.permission.perm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.Permission.DataTypeEnum;

public class PermissionServiceImpl implements PermissionService {

    private final Long modelId;

    private PermissionServiceImpl(Long modelId) {
        this.modelId = modelId;
    }

    public static PermissionServiceImpl getInstance(Long modelId) {
        return new PermissionServiceImpl(modelId);
    }

    private QFilter mine() {
        return new QFilter("model", "=", modelId).and("user", "=", RequestContext.get().getCurrUserId());
    }

    public boolean isAdmin() {
        return DataStore.find("bcm_modelperm", mine().and("isadmin", "=", true).toArray()).size() > 0;
    }

    private DataTypeEnum defaultPerm(Long dimId) {
        DynamicObject dim = MemberReader.getDimensionDynById(dimId);
        return DataTypeEnum.of(dim == null ? null : dim.getString("defaultperm"));
    }

    @Override
    public PermPackageList getDimPermSet(Long dimId) {
        Map<DataTypeEnum, Set<Long>> perms = new TreeMap<>();
        for (DynamicObject row : DataStore.find("bcm_memberperm", mine().and("dimension", "=", dimId).toArray()))
            perms.computeIfAbsent(DataTypeEnum.of(row.getString("perm")), p -> new TreeSet<>()).add(row.getLong("member"));
        List<PermPackage> list = new ArrayList<>();
        perms.forEach((perm, members) -> list.add(new PermPackage(perm, members)));
        return new PermPackageList(defaultPerm(dimId), list);
    }

    @Override
    public boolean hasWriteOrReadPerm(Long dimId, Long memberId) {
        if (isAdmin())
            return true;
        List<DynamicObject> rows = DataStore.find("bcm_memberperm", mine().and("dimension", "=", dimId).and("member", "=", memberId).toArray());
        DataTypeEnum perm = rows.isEmpty() ? defaultPerm(dimId) : DataTypeEnum.of(rows.get(0).getString("perm"));
        return perm != DataTypeEnum.NO;
    }
}
