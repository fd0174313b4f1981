/*
 * Gives service subclasses two shared checks: validModelPerm returns an error message or an empty
 * Optional, and resetCurrentUser switches the request context to a user after confirming that user
 * exists.
 */
package kd.fi.bcm.service;

import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.bcm.business.serviceHelper.ModelPermHelper;
import kd.fi.bcm.business.serviceHelper.UserServiceHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.RequestContextUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 微服务处理父类
 */
public abstract class AbstractMsService {


    /**
     * Checks stop at the first failure, in this order: missing number, unknown model, then no
     * permission for the current user.
     */
    Optional<String> validModelPerm(String modelNum) {
        if (StringUtils.isEmpty(modelNum))
            return Optional.of("modelNum is required.");
        Long modelId = MemberReader.findModelIdByNum(modelNum);
        // The lookup returning 0 is treated as an unknown model number.
        if (modelId == 0)
            return Optional.of("modelNum is not exists.");
        //判断权限
        if (!ModelPermHelper.hasModelPerm(modelId))
            return Optional.of(ResManager.loadKDString("用户无当前体系使用权限。", "AbstractMsService_1", "fi-bcm-mservice", new Object[0]));
        return Optional.empty();
    }

    void resetCurrentUser(Long userId) {
        //校验用户是否存在
        Map<String, Object> user = userId == null ? null : UserServiceHelper.getUserInfoByID(userId);
        // A null id skips the lookup and fails here, so the context is reset only for a user whose
        // info was found.
        if (user == null || user.isEmpty()) {
            throw new KDBizException(String.format(ResManager.loadKDString("传入的用户ID:%s不存在。", "AbstractMsService_2", "fi-bcm-mservice", new Object[0]), userId));
        }
        //重置用户信息
        RequestContextUtil.resetContext(String.valueOf(userId));
    }
}
