/*
 * Exposes investment operations as service entry points that take JSON text or a property map,
 * delegate to investment helpers and generation services, and hand back a result. Most JSON
 * methods follow one path: start the watch logger, log the request, parse the JSON into a DTO,
 * call a helper, turn any exception into a failure result, then log and return that result as a
 * string. createInvestPaperEntry instead runs permission, period, lock and submission checks
 * before generating elimination entries, updates the sheets and reports counts in a map.
 * generateInvestPaper builds papers for the given organizations and adds a message for each
 * organization that fails the permission or period filter.
 */
package kd.fi.bcm.service;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.JSONUtils;
import kd.fi.bcm.business.adjust.AdjustmentServiceHelper;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.business.invest.InvestServiceHelper;
import kd.fi.bcm.business.invest.api.dto.InvCopyRatioRelationDTO;
import kd.fi.bcm.business.invest.api.dto.InvGenerateInvestDTO;
import kd.fi.bcm.business.invest.api.dto.InvMsResult;
import kd.fi.bcm.business.invest.api.dto.InvRecalculateRatioRelationDTO;
import kd.fi.bcm.business.invest.api.dto.InvResultDTO;
import kd.fi.bcm.business.invest.api.dto.InvShareRelaDTO;
import kd.fi.bcm.business.invest.api.helper.InvRelationSearchHelper;
import kd.fi.bcm.business.invest.api.helper.InvShareRelaHelper;
import kd.fi.bcm.business.invest.invratio.InvRelationSearchService;
import kd.fi.bcm.business.invest.invratio.model.InvRelationRadioDTO;
import kd.fi.bcm.business.invest.sheet.InvElimSpreadGenerateService;
import kd.fi.bcm.business.invest.sheet.InvPaperGenerateService;
import kd.fi.bcm.business.mergecontrol.MergeControlHelper;
import kd.fi.bcm.business.mergecontrol.MergeStatusHelper;
import kd.fi.bcm.business.period.PeriodSettingHelper;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.common.Tuple;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.invest.SheetStatusEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.QFBuilder;

import org.apache.commons.collections.CollectionUtils;

public class InvestMsServiceImpl implements InvestMsService {
    /**
     * One watch logger serves every method; each JSON method brackets its request between
     * startWatch and infoEnd.
     */
    private final WatchLogger log = BcmLogFactory.getWatchLogInstance(this.getClass());

    @Override
    public String addInvShareRela(String paramJson) {
        this.log.startWatch();
        List<InvShareRelaDTO> dto = null;
        InvResultDTO result = InvResultDTO.success("");
        try {
            this.log.info(String.format("InvestMsServiceImpl.addInvShareRela request param: %s", paramJson));
            // JSON is parsed into a list of share-relation DTOs; a parse failure and a save
            // failure both land in the same catch block.
            dto = JSONUtils.cast(paramJson, List.class, InvShareRelaDTO.class);
            result = InvShareRelaHelper.save(dto);
        } catch (Exception e) {
            // Any exception, whether from parsing or from saving, yields the same conversion-error
            // message carrying the raw JSON.
            result = InvResultDTO.fail(String.format("convert Json [%s] to List<InvShareRelaDTO> error!", paramJson));
            log.error(String.format("InvestMsServiceImpl.addInvShareRela request error:%s", e));
        }
        String res = result.toString();
        this.log.infoEnd(String.format("InvestMsServiceImpl.addInvShareRela request finish:%s", res));
        return res;
    }

    @Override
    public Map<String, Object> createInvestPaperEntry(Map<String, Object> properties) {
        // Model, scenario, year, period and organization ids are read from fixed keys of the
        // property map and converted to long.
        long modelId = LongUtil.toLong(properties.get("model"));
        long sceneId = LongUtil.toLong(properties.get("scenario"));
        long yearId = LongUtil.toLong(properties.get("year"));
        long periodId = LongUtil.toLong(properties.get("period"));
        long orgId = LongUtil.toLong(properties.get("org"));
        // Unchecked cast; the set holds the primary keys of the sheets to process, and its size is
        // reported as billCount in every outcome, including the catch block.
        Set<Long> investPaperPks = (Set<Long>)properties.get("investPaperPks");
        Map<String, Object> returnMap = new HashMap<>(4);

        try {
            // The permission check runs before any data is read.
            AdjustmentServiceHelper.checkPermission(modelId, "bcm_rptadjust_list", "13X65LZQ=RM/");
            IDNumberTreeNode selectedOrgNode = MemberReader.findEntityMemberById(modelId, orgId);
            // The period-status check applies only when the model's CM012 parameter is on; a data
            // period that is not open for this organization stops the operation.
            if (ConfigServiceHelper.getBoolParam(modelId, "CM012") && !PeriodSettingHelper.checkPeriodStatus(modelId, selectedOrgNode.getNumber(), sceneId, yearId, periodId, "datastatus")) {
                throw new KDBizException(ResManager.loadKDString("当前组织数据期间已关闭或未开启，无法进行操作。", "InvestServiceHelper_6", "fi-bcm-business", new Object[0]));
            } else if (MergeControlHelper.isQuoteLocked(modelId, sceneId, yearId, periodId, orgId)) {
                throw new KDBizException(ResManager.loadKDString("当前组织未开启版本化。", "InvestServiceHelper_7", "fi-bcm-business", new Object[0]));
            } else {
                McStatus mcStatus = MergeStatusHelper.getMcStatus(modelId, sceneId, yearId, periodId, orgId);
                if (mcStatus.getFlow().isSubmit()) {
                    throw new KDBizException(ResManager.loadKDString("当前组织默认币报表状态为“已提交”或者“已归档”，无法进行操作。", "InvestServiceHelper_8", "fi-bcm-business", new Object[0]));
                } else {
                    List<DynamicObject> sheetList = new ArrayList<>(investPaperPks.size());
                    // Only the template id and data fields are queried, which is enough for the
                    // generation service to work on.
                    sheetList.addAll(QueryServiceHelper.query("bcm_invlimsheetentity", "template.id,data", (new QFBuilder("id", "in", investPaperPks)).toArray()));
                    InvElimSpreadGenerateService elimCreateService = new InvElimSpreadGenerateService(modelId, sceneId, yearId, periodId, orgId, sheetList);
                    // The tuple carries the generated entry count in p1, the ids of templates that
                    // succeeded in p2 and an error message in p3.
                    Tuple<Integer, Set<Long>, String> result = elimCreateService.generate();
                    String errMsg = result.p3;
                    // A non-empty error message marks the whole batch as failed: successCount is 0
                    // and no sheet is updated or saved.
                    if (StringUtils.isNotEmpty(errMsg)) {
                        returnMap.put("successCount", 0);
                        returnMap.put("billCount", investPaperPks.size());
                        returnMap.put("errorMsg", errMsg);
                        returnMap.put("detailMsg", errMsg);
                    } else {
                        Set<Long> successIds = result.p2;
                        // Sheets are reloaded as full entities because the earlier query returned
                        // only two fields and could not be modified and saved.
                        sheetList = new ArrayList<>(Arrays.asList(BusinessDataServiceHelper.load(investPaperPks.toArray(), BusinessDataServiceHelper.newDynamicObject("bcm_invlimsheetentity").getDynamicObjectType())));
                        // Only sheets whose template succeeded and whose from field still holds
                        // the STORAGE status are switched to HAND.
                        sheetList.stream().filter((sheet) -> {
                            return successIds.contains(sheet.getLong("template.id")) && SheetStatusEnum.STORAGE.status().equals(sheet.getString("from"));
                        }).forEach((e) -> {
                            e.set("from", SheetStatusEnum.HAND.status());
                        });
                        // Every loaded sheet is passed to save, changed or not.
                        SaveServiceHelper.save(sheetList.toArray(new DynamicObject[0]));
                        // successCount counts distinct successful template ids, billCount counts
                        // requested sheet ids; with 3 sheet ids and 2 successful templates the map
                        // holds 2 and 3.
                        returnMap.put("successCount", successIds.size());
                        returnMap.put("billCount", investPaperPks.size());
                        returnMap.put("errorMsg", null);
                        // Math.max clamps a negative entry count to zero, so a p1 of -1 is
                        // reported as 0 entries.
                        returnMap.put("detailMsg", String.format(ResManager.loadKDString("生成%s个抵销分录,请进入调整抵销分录界面查看。", "InvestMsServiceImpl_1", "fi-bcm-mservice", new Object[0]), Math.max(result.p1, 0)));
                        // Template ids for the paper-result query come from the sheets held in the
                        // service context, not from successIds.
                        Set<Long> templateIds = new HashSet<>();
                        elimCreateService.getCtx().getSheets().forEach((sheet) -> {
                            templateIds.add(sheet.getLong("template.id"));
                        });
                        returnMap.put("InvSheetPaperResult", InvestServiceHelper.queryInvSheetPaperResult(modelId, sceneId, yearId, periodId, Collections.singleton(selectedOrgNode.getNumber()), templateIds));
                    }

                }
            }
        } catch (Throwable t) {
            // Catching Throwable means errors as well as exceptions end in a map with zero
            // successes and the formatted failure text.
            returnMap.put("successCount", 0);
            returnMap.put("billCount", investPaperPks.size());
            returnMap.put("errorMsg", AdjustmentServiceHelper.toString_Adj(t));
            returnMap.put("detailMsg", AdjustmentServiceHelper.toString_Adj(t));
        }

        return returnMap;
    }

    /**
     * Parses an InvCopyRatioRelationDTO and hands it to the relation helper; the helper's result
     * is returned as a string.
     */
    public String copyFromAnotherPeriod(String paramJson) {
        this.log.startWatch();
        InvMsResult invMsResult;
        try {
            this.log.info(String.format("InvestMsServiceImpl.copyFromAnotherPeriod request param: %s", paramJson));
            InvCopyRatioRelationDTO dto = JSONUtils.cast(paramJson, InvCopyRatioRelationDTO.class);
            invMsResult = InvRelationSearchHelper.copyFromAnotherPeriod(dto);
        } catch (Exception e) {
            this.log.error(String.format("InvestMsServiceImpl.copyFromAnotherPeriod request error:%s", e.getMessage()), e);
            // Any exception, including one thrown by the helper, is reported as PARAM_ERROR, with
            // the raw JSON in the data.
            invMsResult = InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setData(String.format("convert Json [%s] to InvCopyRatioRelationDTO error!", paramJson));
        }

        String res = invMsResult.toString();
        this.log.infoEnd(String.format("InvestMsServiceImpl.copyFromAnotherPeriod request finish:%s", res));
        return res;
    }

    /**
     * Same path as copyFromAnotherPeriod, but parses an InvRecalculateRatioRelationDTO and calls
     * the recalculation helper.
     */
    public String recalculateRatioRelation(String paramJson) {
        this.log.startWatch();
        InvMsResult invMsResult;
        try {
            this.log.info(String.format("InvestMsServiceImpl.recalculateRatioRelation request param: %s", paramJson));
            InvRecalculateRatioRelationDTO dto = JSONUtils.cast(paramJson, InvRecalculateRatioRelationDTO.class);
            invMsResult = InvRelationSearchHelper.recalculateRatioRelation(dto);
        } catch (Exception e) {
            this.log.error(String.format("InvestMsServiceImpl.recalculateRatioRelation request error:%s", e.getMessage()), e);
            invMsResult = InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setData(String.format("convert Json [%s] to InvCopyRatioRelationDTO error!", paramJson));
        }

        String res = invMsResult.toString();
        this.log.infoEnd(String.format("InvestMsServiceImpl.recalculateRatioRelation request finish:%s", res));
        return res;
    }

    /**
     * Generates investment papers for the requested organizations, then appends one message per
     * organization that lacks permission or whose period is not open.
     */
    public String generateInvestPaper(String paramJson) {
        this.log.startWatch();
        InvMsResult result = InvMsResult.success();

        try {
            this.log.info(String.format("InvestMsServiceImpl.generateInvestPaper request param: %s", paramJson));
            InvGenerateInvestDTO dto = JSONUtils.cast(paramJson, InvGenerateInvestDTO.class);
            Long modelId = dto.getModelId();
            Long sceneId = dto.getScenarioId();
            Long yearId = dto.getYearId();
            Long periodId = dto.getPeriodId();
            Set<Long> orgNodes = dto.getOrgNodes();
            Set<String> templationSet = dto.getTemplationSet();
            // All four ids must be non-null and orgNodes non-empty; otherwise the request fails
            // with PARAM_ERROR before any generation.
            if (!Objects.isNull(modelId) && !Objects.isNull(sceneId) && !Objects.isNull(yearId) && !Objects.isNull(periodId) && !CollectionUtils.isEmpty(orgNodes)) {
                // A separate copy of the requested ids is the base for both set differences below.
                Set<Long> allOrgNodes = Sets.newHashSet(orgNodes);
                Set<Long> hasPermOrg = InvRelationSearchService.dealNoPermOrg(orgNodes, modelId);
                Set<Long> periodOpenOrg = InvRelationSearchService.dealPeriodOpen(modelId, orgNodes, sceneId, yearId, periodId);
                InvPaperGenerateService invPaperGenerateService = new InvPaperGenerateService(modelId, sceneId, yearId, periodId);
                // Passing any template numbers switches the generation mode through
                // setInvestGenWay(false) before papers are generated.
                if (CollectionUtils.isNotEmpty(templationSet)) {
                    invPaperGenerateService.setInvestGenWay(false);
                }

                // The returned message list is extended below, so it must accept added entries.
                List<String> resultMsg = invPaperGenerateService.generatePaper(orgNodes, templationSet);
                String msg = ResManager.loadKDString("合并节点【%s】无权或只读不能生成底稿", "InvelimSheetListPlugin_40", "fi-bcm-formplugin", new Object[0]);
                String periodMsg = ResManager.loadKDString("组织%s数据期间已关闭或未开启，无法进行操作。", "InvRelationSearchHelper_16", "fi-bcm-business", new Object[0]);
                // Sets.difference yields the requested ids missing from the permitted set; with
                // requested {1,2,3} and permitted {1,3}, organization 2 gets one message built
                // from its member number.
                Set<Long> difference = Sets.difference(allOrgNodes, hasPermOrg);
                if (CollectionUtils.isNotEmpty(difference)) {
                    difference.forEach((orgId) -> {
                        IDNumberTreeNode member = MemberReader.findEntityMemberById(modelId, LongUtil.toLong(orgId));
                        resultMsg.add(String.format(msg, member.getNumber()));
                    });
                }

                // An organization that fails both filters gets two messages, one from each
                // difference.
                Set<Long> periodDifference = Sets.difference(allOrgNodes, periodOpenOrg);
                if (CollectionUtils.isNotEmpty(periodDifference)) {
                    periodDifference.forEach((orgId) -> {
                        IDNumberTreeNode member = MemberReader.findEntityMemberById(modelId, LongUtil.toLong(orgId));
                        resultMsg.add(String.format(periodMsg, member.getNumber()));
                    });
                }

                // Messages are joined with newlines into the result data; with no messages the
                // data is an empty string.
                result.setData(String.join("\n", resultMsg));
            } else {
                String msg = ResManager.loadKDString("参数不能为空", "InvestMsServiceImpl_2", "fi-bcm-mservice", new Object[0]);
                result = InvMsResult.fail(InvMsResult.ResultEnum.PARAM_ERROR).setMessage(msg);
            }
        } catch (Exception e) {
            // Exceptions here, parse failures included, are reported as BUSINESS_EXCEPTION with
            // the exception's message.
            result = InvMsResult.fail(InvMsResult.ResultEnum.BUSINESS_EXCEPTION);
            result.setMessage(e.getMessage());
            this.log.error(String.format("InvestMsServiceImpl.generateInvestPaper request error:%s", e));
        }

        String res = result.toString();
        this.log.infoEnd(String.format("InvestMsServiceImpl.generateInvestPaper request finish:%s", res));
        return res;
    }

    /**
     * Parses an InvRelationRadioDTO and delegates to the relation helper; unlike the copy and
     * recalculate methods, every failure is reported as BUSINESS_EXCEPTION.
     */
    public String addInvRelation(String paramJson) {
        this.log.startWatch();
        InvMsResult result = InvMsResult.success();

        try {
            this.log.info(String.format("InvestMsServiceImpl.addInvRelation request param: %s", paramJson));
            InvRelationRadioDTO dto = JSONUtils.cast(paramJson, InvRelationRadioDTO.class);
            result = InvRelationSearchHelper.addInvRelation(dto);
        } catch (Exception e) {
            result = InvMsResult.fail(InvMsResult.ResultEnum.BUSINESS_EXCEPTION);
            result.setMessage(e.getMessage());
            this.log.error(String.format("InvestMsServiceImpl.addInvRelation request error:%s", e));
        }

        String res = result.toString();
        this.log.infoEnd(String.format("InvestMsServiceImpl.addInvRelation request finish:%s", res));
        return res;
    }
}
