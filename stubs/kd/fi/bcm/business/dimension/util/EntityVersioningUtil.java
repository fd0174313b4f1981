// Stand-in for the BCM product's org versioning: an org whose startyear (a year number) comes after the year
// does not exist in it yet and is filtered out.
package kd.fi.bcm.business.dimension.util;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.fi.bcm.common.cache.IDNumberTreeNode;

public class EntityVersioningUtil {

    public static List<Long> filterVersionOrgTreeNodes(Map<Long, IDNumberTreeNode> nodes, Long modelId, Long sceneId, String yearNum, Long periodId) {
        return nodes.values().stream().filter(n -> {
            Object start = n.getProperty("startyear");
            return start != null && start.toString().compareTo(yearNum) > 0;
        }).map(IDNumberTreeNode::getId).collect(Collectors.toList());
    }
}
