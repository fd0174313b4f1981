// Stand-in for the BCM product's consolidation-scheme helper: the org members of a model under a scheme.
package kd.fi.bcm.business.dimension.helper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.util.LongUtil;

import org.apache.commons.lang3.tuple.Pair;

public class CslSchemeServiceHelper {

    public static Map<Long, IDNumberTreeNode> getOrgNodesFromCache(QueryOrgParam param) {
        QFilter filter = new QFilter("model", "=", param.modelId);
        if (param.needSchemeFilter && param.cslScheme != null)
            filter.and("cslscheme", "=", param.cslScheme.getLeft());
        Map<Long, IDNumberTreeNode> nodes = new LinkedHashMap<>();
        DataStore.find("bcm_entitymembertree", filter.toArray()).forEach(r -> nodes.put(r.getLong("id"), new IDNumberTreeNode(r, "bcm_entitymembertree")));
        return nodes;
    }

    public static class QueryOrgParam {

        private final Long modelId;
        private boolean needSchemeFilter;
        private Pair<Long, String> cslScheme;
        private boolean needSchemeModelFilter;
        private String sceneId;
        private String yearNum;
        private String periodId;

        private QueryOrgParam(Long modelId) {
            this.modelId = modelId;
        }

        /** Only the "model" key is known here. */
        public static QueryOrgParam of(String key, Object modelId) {
            return new QueryOrgParam(LongUtil.toLong(modelId));
        }

        public void setNeedSchemeFilter(boolean needSchemeFilter) {
            this.needSchemeFilter = needSchemeFilter;
        }

        public void setNeedSchemeModelFilter(boolean needSchemeModelFilter) {
            this.needSchemeModelFilter = needSchemeModelFilter;
        }

        public void setCslScheme(Pair<Long, String> cslScheme) {
            this.cslScheme = cslScheme;
        }

        public void setSceneId(String sceneId) {
            this.sceneId = sceneId;
        }

        public void setYearNum(String yearNum) {
            this.yearNum = yearNum;
        }

        public void setPeriodId(String periodId) {
            this.periodId = periodId;
        }
    }
}
