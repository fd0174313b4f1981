// Stand-in for the BCM product's member permissions of a model for the current user: the user's bcm_memberperm
// rows (model, user, dimension, member, perm 0 none / 1 read / 2 write), else the dimension's defaultperm
// (none when not set); a model admin (bcm_modelperm row with isadmin) holds every member.
package kd.fi.bcm.business.permission.perm;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.cache.MemberReader;

public class PermissionServiceImpl {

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

    /** A filter on the field holding member ids: the members of the dimension the user may write. */
    public QFilter getWritePermFilter(Long dimId, String entity, String field) {
        if (!DataStore.find("bcm_modelperm", mine().and("isadmin", "=", true).toArray()).isEmpty())
            return new QFilter(field, "not in", List.of());
        List<DynamicObject> rows = DataStore.find("bcm_memberperm", mine().and("dimension", "=", dimId).toArray());
        DynamicObject dim = MemberReader.getDimensionDynById(dimId);
        boolean writeByDefault = dim != null && "2".equals(dim.getString("defaultperm"));
        Set<Long> members = rows.stream().filter(r -> writeByDefault != "2".equals(r.getString("perm")))
                .map(r -> r.getLong("member")).collect(Collectors.toSet());
        return new QFilter(field, writeByDefault ? "not in" : "in", members);
    }
}
