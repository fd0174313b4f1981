/*
 * Answers a permission query by returning the ids of the models that a user's roles grant for a
 * given permission item. It reads userId, entityNum and permItemId from the context's data map and
 * finds the application type from the form's app id. It then passes these to
 * BcmFunPermissionHelper with the fixed entity bcm_model.
 */
package kd.fi.bcm.service;

import java.util.Map;
import java.util.Set;

import kd.bos.form.FormMetadataCache;
import kd.epm.epbs.business.mservice.EpbsBizCommonMsService;
import kd.epm.epbs.business.mservice.EpbsBizCommonMsServiceImpl;
import kd.epm.epbs.common.bean.EpbsContext;
import kd.fi.bcm.business.permission.BcmFunPermissionHelper;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;

public class EpbsBizMsServiceImpl extends EpbsBizCommonMsServiceImpl implements EpbsBizCommonMsService {

    @Override
    public Set<Long> queryModelPerm(EpbsContext context) {
        // A context with no data returns null rather than an empty set.
        if(null == context.getData())
            return null;

        Map<String,Object> params = (Map<String,Object>)context.getData();
        Long userId = (Long)params.get("userId");
        String entityNum = (String)params.get("entityNum");
        String permItemId = (String)params.get("permItemId");

        // The application is resolved from the app that owns the entityNum form.
        ApplicationTypeEnum application = ApplicationTypeEnum.getEnumByNumber(FormMetadataCache.getFormAppId(entityNum));

        Set<Long> modelIds = BcmFunPermissionHelper.getRoleModel(userId, "bcm_model", application, entityNum, permItemId);
        return modelIds;
    }
}
