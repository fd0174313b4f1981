// Stand-in for the BCM product's model permission: a bcm_modelperm row (model, user) grants the use of a model.
package kd.fi.bcm.business.serviceHelper;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ModelPermHelper {

    public static boolean hasModelPerm(Long modelId) {
        return QueryServiceHelper.exists("bcm_modelperm",
                new QFilter("model", "=", modelId).and("user", "=", RequestContext.get().getCurrUserId()).toArray());
    }
}
