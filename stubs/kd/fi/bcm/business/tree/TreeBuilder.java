// Stand-in for the BCM product's tree builder: the consolidation tree of an org under a scheme, from the entity
// member tree (parent field), less the nodes to remove.
package kd.fi.bcm.business.tree;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.fi.bcm.business.tree.dimension.OrgTreeNode;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.util.LongUtil;

public class TreeBuilder {

    public static OrgTreeNode createOrgTreeNode(Long modelId, boolean showNoMergeOrg, Map<String, List<Long>> need2RemoveNodes,
            IDNumberTreeNode root, String type, Long cslSchemeId, boolean withShare, boolean withVersion) {
        Set<Long> removed = new HashSet<>(need2RemoveNodes.getOrDefault("filterVersionNodeIds", List.of()));
        if (!showNoMergeOrg)
            removed.addAll(need2RemoveNodes.getOrDefault("noMergeNodeIds", List.of()));
        return build(root, removed, cslSchemeId);
    }

    private static OrgTreeNode build(IDNumberTreeNode member, Set<Long> removed, Long cslSchemeId) {
        OrgTreeNode node = new OrgTreeNode(String.valueOf(member.getId()), member.getNumber());
        for (IDNumberTreeNode child : member.getChildren())
            if (!removed.contains(child.getId()) && (cslSchemeId == null || cslSchemeId.equals(LongUtil.toLong(child.getProperty("cslscheme.id")))))
                node.getChildren().add(build(child, removed, cslSchemeId));
        return node;
    }
}
