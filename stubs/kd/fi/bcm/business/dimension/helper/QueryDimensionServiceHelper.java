// Stand-in for the BCM product's dimension query service: the members of a model's dimension (for Entity, those
// of the bcm_cslscheme row named by schemeNum) that the current user may see: all for a model administrator,
// else those the user may read or write (PermissionServiceImpl).
package kd.fi.bcm.business.dimension.helper;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.dimension.api.MemberTreeNode;
import kd.fi.bcm.business.dimension.api.QueryMemberDTO;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.common.cache.MemberReader;

public class QueryDimensionServiceHelper {

    private static Set<Long> ids(String entity, QFilter filter, String field) {
        return DataStore.find(entity, filter.toArray()).stream().map(r -> r.getLong(field)).collect(Collectors.toSet());
    }

    private static List<DynamicObject> members(QueryMemberDTO param) {
        Long modelId = MemberReader.findModelIdByNum(param.getModelNum());
        String entity = MemberReader.getMemberEntity(param.getModelNum(), param.getDimNum());
        if (entity == null)
            return List.of();
        QFilter filter = new QFilter("model", "=", modelId);
        if ("Entity".equals(param.getDimNum()))
            filter.and("cslscheme", "in", ids("bcm_cslscheme", new QFilter("model", "=", modelId).and("number", "=", param.getSchemeNum()), "id"));
        PermissionServiceImpl perm = PermissionServiceImpl.getInstance(modelId);
        Long dimId = MemberReader.getDimensionIdByNum(modelId, param.getDimNum());
        return DataStore.find(entity, filter.toArray()).stream()
                .filter(row -> perm.isAdmin() || perm.hasWriteOrReadPerm(dimId, row.getLong("id"))).collect(Collectors.toList());
    }

    public static Map<Long, MemberTreeNode> queryMemberTree(QueryMemberDTO param) {
        Map<Long, MemberTreeNode> tree = new LinkedHashMap<>();
        members(param).forEach(row -> tree.put(row.getLong("id"), new MemberTreeNode(row)));
        return tree;
    }

    public static Set<Long> queryMembers(QueryMemberDTO param) {
        return members(param).stream().map(row -> row.getLong("id")).collect(Collectors.toCollection(LinkedHashSet::new));
    }
}
