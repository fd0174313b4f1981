/*
 * Runs batch updates and batch creates of entity members for one model from a JSON list of DTOs,
 * and reports the outcome in a map with a success flag and, on failure, an errorMsg. Both public
 * methods follow the same order. They parse the JSON, optionally switch the current user to the
 * applicant of the first DTO, check model permission through validParam, and then hand the list to
 * MemberServiceHelper. A parse failure returns at once, before any user switch or permission
 * check.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.fi.bcm.business.dimension.api.CreateEntityDTO;
import kd.fi.bcm.business.dimension.api.UpdateEntityDTO;
import kd.fi.bcm.business.dimension.helper.MemberServiceHelper;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.ThrowableHelper;

public class EntityMemberMsServiceImpl extends AbstractMsService implements EntityMemberMsService {

    protected static WatchLogger log = BcmLogFactory.getWatchLogInstance(EntityMemberMsServiceImpl.class);


    @Override
    public Map<String, Object> batchUpdateEntity(String modelNum, String paramJson) {
        log.startWatch();
        // Starts as success so that a run with no failure returns success true.
        Map<String, Object> result =  new HashMap<>(16);
        result.put("success", true);
        List<UpdateEntityDTO> params;
        try {
            // The anonymous TypeReference keeps the generic element type, so fastjson builds
            // UpdateEntityDTO objects rather than plain maps.
            params = JSON.parseObject(paramJson, new TypeReference<List<UpdateEntityDTO>>() {});
        }catch (Exception ex) {
            log.error("parse object fail." + ThrowableHelper.toString(ex));
            result.put("success", false);
            result.put("errorMsg", "paramJson parse fail." + ThrowableHelper.toString(ex));
            return result;
        }
        try{
            // Only the first DTO's applicant id is used for the whole batch; an empty list makes
            // get(0) throw, and the catch below turns that exception's message into errorMsg.
            Long userId = params.get(0).getApplicantId();
            if(userId!=null &&userId.longValue()!=0){
                resetCurrentUser(userId);
            }

            // Replaces the earlier result map, so any exception caught below writes into the map
            // returned by validParam.
            result = validParam(modelNum);
            if(result.get("errorMsg") != null) {
                return result;
            }

            MemberServiceHelper.batchUpdateEntity(modelNum, params);
        }catch(Exception ex) {
            log.error("batch create entity fail." + ex.getMessage());
            // An exception whose message is exactly ROLLBACK leaves the result unchanged, so the
            // caller still sees success true.
            if(!"ROLLBACK".equals(ex.getMessage())) {
                result.put("errorMsg", ex.getMessage());
                result.put("success", false);
            }

        }
        log.infoEnd("batch create entity end.");
        return result;
    }



    @Override
    public Map<String, Object> batchCreateEntity(String modelNum, String paramJson) {
        log.startWatch();
        Map<String, Object> result =  new HashMap<>(16);
        result.put("success", true);
        List<CreateEntityDTO> params;
        try {
            params = JSON.parseObject(paramJson, new TypeReference<List<CreateEntityDTO>>() {});
        }catch (Exception ex) {
            log.error("parse object fail." + ThrowableHelper.toString(ex));
            result.put("success", false);
            result.put("errorMsg", "paramJson parse fail." + ThrowableHelper.toString(ex));
            return result;
        }
        try{
            // Same rule as the update path: only the first DTO's applicant id is used, and an
            // empty list ends up in the catch.
            Long userId = params.get(0).getApplicantId();
            if(userId!=null &&userId.longValue()!=0){
                resetCurrentUser(userId);
            }

            result = validParam(modelNum);
            if(result.get("errorMsg") != null) {
                return result;
            }

            MemberServiceHelper.batchCreateEntity(modelNum, params);
        }catch(Exception ex) {
            log.error("batch create entity fail." + ex.getMessage());
            if(!"ROLLBACK".equals(ex.getMessage())) {
                result.put("errorMsg", ex.getMessage());
                result.put("success", false);
            }

        }
        log.infoEnd("batch create entity end.");
        return result;
    }

    /**
     * Builds a new map rather than editing the caller's map, which is why callers replace their
     * result with it. An error text from validModelPerm sets errorMsg and success false; otherwise
     * only success true is set.
     */
    private Map<String, Object> validParam(String modelNum) {
        Map<String, Object> result = new HashMap<>(16);
        Optional<String> perm = validModelPerm(modelNum);
        if(perm.isPresent()) {
            result.put("errorMsg", perm.get());
            result.put("success", false);
        }else {
            result.put("success", true);
        }
        return result;
    }

}
