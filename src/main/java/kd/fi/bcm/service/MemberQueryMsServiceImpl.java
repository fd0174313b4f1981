/*
 * Answers member queries sent as JSON. Both public methods first call valid, which parses the JSON
 * into a QueryMemberDTO, switches the current user when a user id is given, and checks model
 * permission and required fields, throwing KDBizException on the first failure. queryMemberTree
 * returns the member tree serialized as JSON, or null when nothing is found. queryMembers returns
 * null for model administrators and otherwise the member ids from the dimension helper.
 */
package kd.fi.bcm.service;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.util.JSONUtils;
import kd.fi.bcm.business.dimension.api.MemberTreeNode;
import kd.fi.bcm.business.dimension.api.QueryMemberDTO;
import kd.fi.bcm.business.dimension.helper.QueryDimensionServiceHelper;
import kd.fi.bcm.business.serviceHelper.MemberPermHelper;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.ThrowableHelper;

import org.apache.commons.lang3.StringUtils;

public class MemberQueryMsServiceImpl extends AbstractMsService implements MemberQueryMsService {
    /**
     * Static, so one logger is shared by all instances.
     */
    private static WatchLogger log = BcmLogFactory.getWatchLogInstance(MemberQueryMsServiceImpl.class);

    @Override
    public String queryMemberTree(String paramJson) {
        QueryMemberDTO param = valid(paramJson);
        Map<Long, MemberTreeNode> result = QueryDimensionServiceHelper.queryMemberTree(param);
        // A null result and an empty map both give null rather than an empty JSON object.
        if (result == null || result.isEmpty()) return null;
        try {
            return JSONUtils.toString(result);
        } catch (IOException e) {
            // The serialization IOException is rethrown unchecked so the method signature stays
            // free of checked exceptions.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Set<Long> queryMembers(String paramJson) {
        QueryMemberDTO param = valid(paramJson);
        long modelId = MemberReader.findModelIdByNum(param.getModelNum());
        // Model administrators get null before any member query runs.
        if (MemberPermHelper.isModelAdmin(modelId)) {
            log.info("model admin return null.");
            return null;
        }
        return QueryDimensionServiceHelper.queryMembers(param);
    }

    private QueryMemberDTO valid(String paramJson) {
        QueryMemberDTO param = null;
        Optional<String> msg;
        try {
            param = JSONUtils.cast(paramJson, QueryMemberDTO.class);
        } catch (Exception ex) {
            log.error("parse object fail." + ThrowableHelper.toString(ex));
            throw new KDBizException("parse object fail." + ThrowableHelper.toString(ex));
        }

        // The user is switched before the permission check runs.
        if (param.getUserId() != null) {
            resetCurrentUser(param.getUserId());
        }

        msg = validModelPerm(param.getModelNum());
        if (msg.isPresent()) throw new KDBizException(msg.get());

        msg = validParam(param);
        if (msg.isPresent()) throw new KDBizException(msg.get());

        return param;
    }

    private Optional<String> validParam(QueryMemberDTO param) {
        if (StringUtils.isEmpty(param.getDimNum())) return Optional.of("dimNum is required.");
        // The Entity dimension also requires schemeNum; a dimNum of Entity with an empty schemeNum
        // is refused, while any other dimNum passes without one.
        if ("Entity".equals(param.getDimNum()) && StringUtils.isEmpty(param.getSchemeNum())) {
            return Optional.of("schemeNum is required.");
        }
        return Optional.empty();
    }
}
