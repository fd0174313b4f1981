/*
 * Exposes adjustment-document operations as a service that takes parameter maps and returns result
 * maps. Most methods wrap the input in UserParam, check a permission and/or whether the scenario,
 * year and period are archived, then run an operation or helper and turn its OperationResult into
 * a four-key map. Errors are usually caught as Throwable and reported as a failed result rather
 * than thrown. createAutoAdjust builds an org tree from the consolidation scheme, runs a batch
 * executor over it, and reads its counts from the shared log and cached record. buildAdjustWithMap
 * converts maps to DynamicObjects and hands them to buildAdjustWithDynamic, which assigns ids,
 * saves with checks and reports bill numbers.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.util.StringUtils;
import kd.fi.bcm.business.adjust.AdjustmentServiceHelper;
import kd.fi.bcm.business.adjust.check.AdjustClearServiceHelper;
import kd.fi.bcm.business.adjust.model.AdjustBatchCreateParam;
import kd.fi.bcm.business.adjust.operation.AdjRecordLog;
import kd.fi.bcm.business.adjust.operation.AdjustAutoAuditOperation;
import kd.fi.bcm.business.adjust.operation.AdjustBatchOrgTreeNodeThreadExcute;
import kd.fi.bcm.business.adjust.operation.AdjustCopyOperation;
import kd.fi.bcm.business.adjust.operation.AdjustOperationContext;
import kd.fi.bcm.business.adjust.operation.AdjustOperationThreadHelper;
import kd.fi.bcm.business.adjust.task.batchOperationTask.AdjustOperTaskSchedulePlan;
import kd.fi.bcm.business.adjust.util.AdjustOperationHelper;
import kd.fi.bcm.business.dimension.datalock.LockScopeServiceHelper;
import kd.fi.bcm.business.dimension.helper.CslSchemeServiceHelper;
import kd.fi.bcm.business.dimension.util.EntityVersioningUtil;
import kd.fi.bcm.business.invest.InvestServiceHelper;
import kd.fi.bcm.business.serviceHelper.ConfigServiceHelper;
import kd.fi.bcm.business.tree.TreeBuilder;
import kd.fi.bcm.business.tree.dimension.OrgTreeNode;
import kd.fi.bcm.common.adjust.AdjustModelParser;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.adjust.AdjustOperTypeEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.MapInitHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * kd.fi.bcm.service.AdjustMsServiceImpl
 * 调整单处理器
 */
public class AdjustMsServiceImpl implements AdjustMsService {
	/**
	 * Shared static logger; only the two buildAdjust methods write caught exceptions to it.
	 */
	public static WatchLogger log = BcmLogFactory.getWatchLogInstance(AdjustMsServiceImpl.class);
	/**
	 * Keys of the result maps built by createReturnMap, createAutoAdjust and
	 * buildAdjustWithDynamic, so every method reports through the same names.
	 */
	public static final String SUCCESSCOUNT = "successCount";
	public static final String BILLCOUNT = "billCount";
	public static final String ERRORMSG = "errorMsg";
	public static final String DETAILMSG = "detailMsg";

	
	
	/**
	 * 调整单处理器返回结果处理
	 * @param op
	 * @return
	 */
	private Map<String, Object> createReturnMap(OperationResult op) {
		// A null result yields an empty, unmodifiable map, so the caller sees none of the four
		// keys.
		if(op == null) {
			return Collections.EMPTY_MAP;
		}
		Map<String, Object> returnMap = new HashMap<>(4);
		// Success count is the number of successful primary keys, not the bill count; for example
		// 3 saved out of 5 bills gives successCount 3 and billCount 5.
		returnMap.put(SUCCESSCOUNT, op.getSuccessPkIds().size());
		returnMap.put(BILLCOUNT, op.getBillCount());
		returnMap.put(ERRORMSG, op.getMessage());
		// The detail entry is the whole OperationResult serialised to JSON with fastjson.
		returnMap.put(DETAILMSG, JSON.toJSONString(op));
		return returnMap;
	}
	
	@Override
	public Map<String, Object> continueEntry(Map<String, Object> parameters) {
		// A single result collects both runs below: first the period-level continue task, then the
		// year-level one.
		OperationResult op = new OperationResult();
		UserParam userParam = new UserParam(parameters);
		AdjRecordLog adjLog = null;
		// This permission check sits outside any try, so a denial propagates to the caller instead
		// of becoming a failed result map.
		AdjustmentServiceHelper.checkPermission(userParam.getModel(), "bcm_rptadjust_list", "13X65LZQ=RM/");
		// Unchecked cast; the parameter must be a Set of Long, and a wrong type fails here before
		// any try block.
		Set<Long> continueOrgScope = (Set<Long>) userParam.getProperty("continueOrgScope");
		AdjustOperationContext adjustCtx = new AdjustOperationContext(userParam.getModel(), userParam.getScenario(),userParam.getYear(),userParam.getPeriod());
		try {
			// Only the period run receives the specialFirstPeriod and specialLastPeriod values;
			// the year run gets an empty map.
			Map<String,Object> userDefineParam = MapInitHelper.ofMap("specialFirstPeriod", userParam.getProperty("specialFirstPeriod"),"specialLastPeriod", userParam.getProperty("specialLastPeriod"));
			adjLog = AdjustOperTaskSchedulePlan.dispatchContinueTaskSync(adjustCtx,AdjustOperTypeEnum.PERIODCONTINUEOPERATION,continueOrgScope, userDefineParam );
		}catch(Throwable t) {
			// Concatenating with an empty string turns a null text into "null" rather than leaving
			// the message null.
			op.setMessage("" + AdjustmentServiceHelper.toString_Adj(t));
			op.setSuccess(false);
		}finally {
			// adjLog is assigned only after dispatch returns, so if dispatch throws, nothing is
			// merged and only the message is recorded.
			if(adjLog !=null) {
				adjLog.endLog();
				op.mergeOperateResult(adjLog.toOperationResult());
			}
		}
		// Reset so that, if the year dispatch throws, the finally block does not close and merge
		// the period log a second time.
		adjLog = null;
		try {
			adjLog = AdjustOperTaskSchedulePlan.dispatchContinueTaskSync(adjustCtx,AdjustOperTypeEnum.YEARCONTINUEOPERATION,continueOrgScope, Maps.newHashMap());
		}catch(Throwable t) {
			// A failure here overwrites any message left by a failure of the period run.
			op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
			op.setSuccess(false);
		}finally {
			if(adjLog !=null) {
				adjLog.endLog();
				op.mergeOperateResult(adjLog.toOperationResult());
			}
		}
		return createReturnMap(op);
	}

	@Override
	public Map<String, Object> audit(Map<String, Object> parameters) {
		OperationResult op = null;
		UserParam userParam = new UserParam(parameters);
		try {
			// Unlike continueEntry, the permission check is inside the try, so a denial comes back
			// as a failed result map.
			AdjustmentServiceHelper.checkPermission(userParam.getModel(), "bcm_rptadjust_list", "47162f66000000ac");
			// The archive check takes member numbers, so the scenario, year and period ids are
			// resolved to numbers first.
			String sceneNum = MemberReader.findScenaMemberById(userParam.getModel(),userParam.getScenario()).getNumber();
			String yearNum = MemberReader.findFyMemberById(userParam.getModel(), userParam.getYear()).getNumber();
			String periodNum = MemberReader.findPeriodMemberById(userParam.getModel(), userParam.getPeriod()).getNumber();
			if(LockScopeServiceHelper.isExistArchiving(userParam.getModel(), sceneNum, yearNum, periodNum)) {
				throw new KDBizException(String.format(ResManager.loadKDString("当前情景财年期间%1$s_%2$s_%3$s的分阶段锁定已在智能合并归档，请反归档后再操作。", "AdjustMsServiceImpl_2", "fi-bcm-mservice", new Object[0]), sceneNum,yearNum,periodNum));
			}
			// The record is sized by the number of selected bills and loaded into the operation's
			// log before excute, so execution logs against it.
			DynamicObject record = AdjustOperationThreadHelper.createAdjustOperRecord(AdjustOperTypeEnum.COPYOPERATION,userParam.getModel(),userParam.getScenario(), userParam.getYear(), userParam.getPeriod(),userParam.getPkList().size());
			AdjustOperationContext ctx = new AdjustOperationContext(userParam.getModel(), userParam.getScenario(), userParam.getYear(), userParam.getPeriod());
			AdjustAutoAuditOperation flowOperation = new AdjustAutoAuditOperation(ctx,userParam.getPkList());
			flowOperation.getAdjLog().loadRecord(record, this.getClass().getName());
			flowOperation.excute();
			// The log is ended before the result is read from the operation.
			flowOperation.getAdjLog().endLog();
			op = flowOperation.getOperationResult();
		}catch(Throwable t) {
			op = new OperationResult();
			// On failure the bill count is still the number of requested keys, so the caller can
			// see how many were attempted.
			op.setBillCount(userParam.getPkList().size());
			op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
			op.setSuccess(false);
		}
		return createReturnMap(op);
	}

	@Override
	public Map<String, Object> copy(Map<String, Object> parameters) {
		OperationResult op = null;
		UserParam userParam = new UserParam(parameters);
		try {
			AdjustmentServiceHelper.checkPermission(userParam.getModel(), "bcm_rptadjust_list", "4730fc9f000020ae");
			DynamicObject record = AdjustOperationThreadHelper.createAdjustOperRecord(AdjustOperTypeEnum.COPYOPERATION,userParam.getModel(),userParam.getScenario(), userParam.getYear(), userParam.getPeriod(),userParam.getPkList().size());
			AdjustCopyOperation copyOperation = new AdjustCopyOperation(userParam.getModel(), userParam.getScenario(), userParam.getYear(), userParam.getPeriod(),userParam.getPkList(),false);
			copyOperation.getAdjLog().loadRecord(record, this.getClass().getName());
			copyOperation.excute();
			copyOperation.getAdjLog().endLog();
			op = copyOperation.getOperationResult();
		}catch(Throwable t) {
			op = new OperationResult();
			op.setBillCount(userParam.getPkList().size());
			op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
			op.setSuccess(false);
		}
		return createReturnMap(op);
	}

	@Override
	public Map<String, Object> deleteAutoEntry(Map<String, Object> parameters) {
		OperationResult op = null;
		UserParam userParam = new UserParam(parameters);
		try {
			// Here the archive check runs before the permission check, the reverse of the order in
			// audit.
			String sceneNum = MemberReader.findScenaMemberById(userParam.getModel(),userParam.getScenario()).getNumber();
			String yearNum = MemberReader.findFyMemberById(userParam.getModel(), userParam.getYear()).getNumber();
			String periodNum = MemberReader.findPeriodMemberById(userParam.getModel(), userParam.getPeriod()).getNumber();
			if(LockScopeServiceHelper.isExistArchiving(userParam.getModel(), sceneNum, yearNum, periodNum)) {
				throw new KDBizException(String.format(ResManager.loadKDString("当前情景财年期间%1$s_%2$s_%3$s的分阶段锁定已在智能合并归档，请反归档后再操作。", "AdjustMsServiceImpl_2", "fi-bcm-mservice", new Object[0]), sceneNum,yearNum,periodNum));
			}
			AdjustmentServiceHelper.checkPermission(userParam.getModel(), "bcm_rptadjust_list", "4715e1f1000000ac");
			// Deletion is delegated in full, and its result is returned unchanged.
			op = AdjustClearServiceHelper.batchDeleteAutoAdjust(this.getClass().getName(),userParam.getModel(), userParam.getScenario(), userParam.getYear(),userParam.getPeriod(),userParam.getPkList());
		}catch(Throwable t) {
			op = new OperationResult();
			op.setBillCount(userParam.getPkList().size());
			op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
			op.setSuccess(false);
		}
		return createReturnMap(op);
	}

	@Override
	public Map<String, Object> createAutoAdjust(Map<String, Object> parameters) {
		OperationResult op = null;
		DynamicObject record = null;
		// Declared outside the try because the success path after the try needs these org numbers
		// for the investment query.
		Set<String> orgNumSet = new HashSet<>(16);
		// Created before the try so the finally block can always call endLog, even when a failure
		// comes before loadRecord.
		AdjRecordLog log = new AdjRecordLog();
		UserParam userParam = new UserParam(parameters);
		try {
			String sceneNum = MemberReader.findScenaMemberById(userParam.getModel(),userParam.getScenario()).getNumber();
			String yearNum = MemberReader.findFyMemberById(userParam.getModel(), userParam.getYear()).getNumber();
			String periodNum = MemberReader.findPeriodMemberById(userParam.getModel(), userParam.getPeriod()).getNumber();
			if(LockScopeServiceHelper.isExistArchiving(userParam.getModel(), sceneNum, yearNum, periodNum)) {
				throw new KDBizException(String.format(ResManager.loadKDString("当前情景财年期间%1$s_%2$s_%3$s的分阶段锁定已在智能合并归档，请反归档后再操作。", "AdjustMsServiceImpl_2", "fi-bcm-mservice", new Object[0]), sceneNum,yearNum,periodNum));
			}
			// 接收的参数;
			int scope = Integer.parseInt(userParam.getProperty("scope").toString());
			// A missing flag becomes the string "null", which parseBoolean reads as false; a
			// missing scope makes the line above throw, which is caught as a failure.
			boolean isCreateAdjust = Boolean.parseBoolean(String.valueOf(userParam.getProperty("isCreateAdjust")));
			boolean isCreateElim = Boolean.parseBoolean(String.valueOf( userParam.getProperty("isCreateElim")));

			// 添加是否选择了公共底稿
			boolean isCommonPaperSelected = Boolean.parseBoolean(String.valueOf(parameters.get("isCommonPaperSelected")));
			// These two options are read from the raw parameters rather than through userParam; a
			// value that is not a Set throws ClassCastException, which is caught.
			Set<?> commonPaperIds = (Set<?>) parameters.get("commonpapers");
			
			// 添加是否选择了拆分模板
			boolean isInvestTempSelected = Boolean.parseBoolean(String.valueOf(parameters.get("isInvestTempSelected")));
			Set<?> investedTemplateIds = (Set<?>) parameters.get("investedtemplates");
			
			boolean isInvSheetPaperSelected = Boolean.parseBoolean(String.valueOf(userParam.getProperty("isInvSheetPaperSelected")));
			
			// 调整规则权限;
			AdjustmentServiceHelper.checkPermission(userParam.getModel(), "bcm_rptadjust_list", "13X65LZQ=RM/");
			// NotFoundTreeNode is a sentinel compared by identity, not a null.
			IDNumberTreeNode checkNode = MemberReader.findEntityMemberById(userParam.getModel(), userParam.getOrg());
			if (checkNode == IDNumberTreeNode.NotFoundTreeNode) {
				throw new KDBizException(ResManager.loadKDString("组织不存在。", "AdjustMsServiceImpl_1", "fi-bcm-mservice", new Object[0]));
			}
			// The org's consolidation scheme id drives both the operation context and the tree
			// built below.
			Long cslId = (Long) checkNode.getProperty("cslscheme.id");

			AdjustBatchCreateParam param = new AdjustBatchCreateParam();
			param.setScope(scope);
			param.setCreateAdjust(isCreateAdjust);
			param.setCreateElim(isCreateElim);
			
			// 公共底稿选择参数设置
			param.setCommonPaperSelected(isCommonPaperSelected);
			// toLongSet keeps only Long elements; for example {1L, "2", 3} becomes {1L}, because
			// "2" is a String and 3 is an Integer.
			param.setCommonPaperIds(toLongSet(commonPaperIds));
			param.setInvestTempSelected(isInvestTempSelected);
			param.setInvestedTemplateIds(toLongSet(investedTemplateIds));
			param.setInvSheetPaperSelected(isInvSheetPaperSelected);

			AdjustOperationContext actx = new AdjustOperationContext(userParam.getModel(), userParam.getScenario(), userParam.getYear(), userParam.getPeriod());
			actx.setCslId(cslId);
			// The year is passed as a number while the scenario and period are passed as ids,
			// matching buildTreeNode's signature.
			OrgTreeNode node = buildTreeNode(userParam.getModel(), cslId, userParam.getScenario(), MemberReader.findFyMemberById(userParam.getModel(), userParam.getYear()).getNumber(),userParam.getPeriod(), userParam.getOrg());
			// buildTreeNode returns null when the selected org was filtered out by version.
			if(node == null) {
				throw new KDBizException(ResManager.loadKDString("无可生成的组织，请检查传参。", "AdjustCreateAutoEntryServiceImpl_1", "fi-bcm-mservice", new Object[0]));
			}
			
			Set<Long> orgSet = new HashSet<>(16);
			// Each visited node's id goes into orgSet, which sizes the log record, and its number
			// goes into orgNumSet, which feeds the investment query.
			node.iterate(10, tree->{
				orgSet.add(LongUtil.toLong(tree.getId()));
				orgNumSet.add(MemberReader.findEntityMemberById(userParam.getModel(),
						LongUtil.toLong(tree.getId())).getNumber());
			});
			

			record = AdjustOperationThreadHelper.createAdjustOperRecord(AdjustOperTypeEnum.CREATEAUTOOPERATION, userParam.getModel(), userParam.getScenario(), userParam.getYear(), userParam.getPeriod(), orgSet.size());
			log.loadRecord(record, this.getClass().getName());
			// The executor writes into the same log, so its counts can be read from log once
			// excute returns.
			AdjustBatchOrgTreeNodeThreadExcute executor = new AdjustBatchOrgTreeNodeThreadExcute(actx, userParam.getOrg(),param, log);
			executor.setOrgTreeNode(node);
			// 开启线程执行生成逻辑;
			executor.excute();
		} catch (Throwable t) {
			op = new OperationResult();
			op.setMessage(AdjustmentServiceHelper.toString_Adj(t));
			op.setSuccess(false);
		}finally {
			// endLog runs on both the success and failure paths.
			log.endLog();
		}
		// op is non-null only when an exception was caught; the success path builds its result
		// from the log instead.
		if(op !=null ) {
			return createReturnMap(op);
		}
		//从缓存中获取日志;
		record = AdjustOperationThreadHelper.getAdjLogFromCache(record.getLong("id"));
		Map<String, Object> result = new HashMap<>(4);
		result.put(SUCCESSCOUNT, log.getSuccessConut().get());
		result.put(BILLCOUNT, log.getCount());
		// The error and detail entries both carry the same failedlog text.
		result.put(ERRORMSG, record.getString("failedlog"));
		result.put(DETAILMSG, record.getString("failedlog"));
		//添加投资单位调整单、共享权益法调整单生成信息返回
		result.put("InvSheetPaperResult", InvestServiceHelper.queryInvSheetPaperResult(userParam.getModel(), userParam.getScenario(), userParam.getYear(), userParam.getPeriod(), orgNumSet, null));
		return result;
		
	}
	
	// 只保留Long类型的元素
	private Set<Long> toLongSet(Set<?> set) {
		// A null input stays null rather than becoming an empty set.
		if(set == null) return null;
		return set.stream()
	            .filter(id -> id instanceof Long)
	            .map(Long.class::cast)
	            .collect(Collectors.toSet());

	}
	
	/**
	 * 按合并方案构建所选组织的组织树，所选组织被版本过滤时返回null
	 * @return
	 */
	private OrgTreeNode buildTreeNode(Long modelId, Long cslSchemeId, Long sceneId, String yearNum, Long periodId,
			Long selectedNodeId) {
		// Both lists are handed to TreeBuilder as nodes to remove; the no-merge list is always
		// empty here.
		Map<String, List<Long>> need2RemoveNodes = new HashMap<>();

		CslSchemeServiceHelper.QueryOrgParam param = CslSchemeServiceHelper.QueryOrgParam.of("model", modelId);
		param.setNeedSchemeFilter(true);
		param.setNeedSchemeModelFilter(true);
		// Only the scheme id is supplied; the paired name is left empty.
		param.setCslScheme(Pair.of(cslSchemeId, ""));
		param.setSceneId(sceneId.toString());
		param.setYearNum(yearNum);
		param.setPeriodId(periodId.toString());

		Map<Long, IDNumberTreeNode> orgNodesFromCache = CslSchemeServiceHelper.getOrgNodesFromCache(param);

		List<Long> noMergeOrgNodes = new ArrayList<>();
		// The selected org is built only if it is absent from this version-filtered list.
		List<Long> filterVersionNodes = EntityVersioningUtil.filterVersionOrgTreeNodes(orgNodesFromCache, modelId,sceneId,yearNum,periodId);

		need2RemoveNodes.put("filterVersionNodeIds", filterVersionNodes);
		need2RemoveNodes.put("noMergeNodeIds", noMergeOrgNodes);
		// 本身自己被过滤的，返回null
		if (!filterVersionNodes.contains(selectedNodeId)) {
			// The boolean config value is passed to TreeBuilder as showNoMergeOrg.
			boolean showNoMergeOrg = ConfigServiceHelper.getBoolParam(modelId, "CM030");
			return TreeBuilder.createOrgTreeNode(modelId, showNoMergeOrg, need2RemoveNodes,
					MemberReader.findEntityMemberById(modelId, selectedNodeId), "2", cslSchemeId, false,
					false);
		}
		return null;
	}
	
	


	
	
	@Override
	public Map<String, Object> buildAdjustWithMap(Map<String, Object> ctx, List<Map<String, Object>> adjusts) {
		// On success this map is replaced by the one returned from buildAdjustWithDynamic.
		Map<String, Object> res = new HashMap<>(16);
		res.put("success", true);
		try {
			// p1 holds the heads and p2 the entries grouped by head id, matching
			// buildAdjustWithDynamic's two arguments.
			kd.fi.bcm.common.Pair<List<DynamicObject>, Map<Long, List<DynamicObject>>> pars = AdjustModelParser.convertMapForDynamic(adjusts);
			res = buildAdjustWithDynamic(ctx, pars.p1, pars.p2);
			return res;
		}catch(Exception e) {
			log.error(e);
			res.put("success", false);
			// The error is wrapped in a one-element list, the same shape buildAdjustWithDynamic
			// uses.
			res.put(ERRORMSG, Collections.singletonList(e.getMessage()));
			return res;
		}
	}

	/**
	 * 面向生成调整单的接口.
	 * 
	 * @param ctx 上下文，包含model、scenario、year、period
	 * @param adjustHeads 调整单单头，id为0时自动生成
	 * @param adjustDatas 按单头id分组的调整单分录
	 * @return - 操作result.
	 */
	@Override
	public Map<String, Object> buildAdjustWithDynamic(Map<String, Object> ctx,List<DynamicObject> adjustHeads,Map<Long,List<DynamicObject>> adjustDatas) {
		Map<String, Object> res = new HashMap<>();
		res.put("success", true);
		// adjustHeads must be non-null, because its size is read outside the try.
		res.put(BILLCOUNT, adjustHeads.size());
		try {
			// Missing keys default to 0L; a present value that is not a Long throws
			// ClassCastException, which is caught below.
			AdjustOperationContext adjustCtx = new AdjustOperationContext((Long)ctx.getOrDefault("model", 0L), (Long)ctx.getOrDefault("scenario", 0L), (Long)ctx.getOrDefault("year", 0L), (Long)ctx.getOrDefault("period", 0L));
			// 标记是否为系统转入的调整单，默认为true
			adjustCtx.addUserObject("isSysToMDD", ctx.getOrDefault("isSysToMDD", true));
			
			// The context exposes the numbers the archive check needs, so no separate member
			// lookup is done here.
			if(LockScopeServiceHelper.isExistArchiving(adjustCtx.getModelId(), adjustCtx.getScenariodNum(),
							adjustCtx.getFyNum(), adjustCtx.getPeriodNum())) {
						throw new KDBizException(String.format(ResManager.loadKDString("当前情景财年期间%1$s_%2$s_%3$s的分阶段锁定已在智能合并归档，请反归档后再操作。",
								"AdjustMsServiceImpl_2", "fi-bcm-mservice", new Object[0]),
								adjustCtx.getScenariodNum(), adjustCtx.getFyNum(), adjustCtx.getPeriodNum()));
					}
			//将PK提前缓存，以便后续获取单据编号使用
			Map<Long,DynamicObject> pk2DyMap = adjustHeads.parallelStream()
					.peek(p-> {
						// Heads with id 0 get a new global id in place before saving, so the saved
						// bills and pk2DyMap share ids; two heads with the same id make toMap
						// throw, and that is caught as a failure.
						if(p.getLong("id")==0L){
							p.set("id", GlobalIdUtil.genGlobalLongId());
						}		
					})
					.collect(Collectors.toMap(p->p.getLong("id"), p->p));			
			
			// Saving runs after the ids are assigned, so the keys it reports can be matched back
			// to heads through pk2DyMap.
			OperationResult op = AdjustOperationHelper.saveDataWithCheck(adjustCtx, adjustHeads, adjustDatas);
			res.put(SUCCESSCOUNT, op.getSuccessPkIds().size());
			// Each successful key maps to its id and bill number; the number is null when the key
			// is not among the supplied heads.
			res.put("billList", op.getSuccessPkIds().stream().map(pkId-> MapInitHelper.ofMap("id", pkId,"number", pk2DyMap.get(LongUtil.toLong(pkId))==null?null:pk2DyMap.get(LongUtil.toLong(pkId)).getString("number"))).collect(Collectors.toList()));
			// With no overall message, success stays true and per-bill errors are listed with
			// their numbers; otherwise the overall message alone is reported.
			if(StringUtils.isEmpty(op.getMessage())) {
				res.put(ERRORMSG, op.getAllErrorInfo().stream().map(errorInfo-> {
					return MapInitHelper.ofMap("msg", errorInfo.getMessage(),"number", pk2DyMap.get(LongUtil.toLong(errorInfo.getPkValue()))==null?null:pk2DyMap.get(LongUtil.toLong(errorInfo.getPkValue())).getString("number"));
				}).collect(Collectors.toList()));
			}else {
				res.put("success", false);
				res.put(ERRORMSG, Collections.singletonList(op.getMessage()));
			}
		}catch(Exception e) {
			// Any exception, including a failed archive check, ends as success false with its
			// message.
			log.error(e);
			res.put("success", false);
			res.put(ERRORMSG, Collections.singletonList(e.getMessage()));
		}
		
		
		// billCount is present whether or not the save succeeded, while successCount and billList
		// appear only after the save returns.
		return res;
	}

}
