/*
 * Acts as a microservice entry point. `execute` reads an action code and a JSON input string from
 * the parameter map and routes them to one private handler per action. Each result is wrapped in a
 * map holding a success flag plus either data or a message. Handlers parse the input with
 * fastjson, call the member, permission, template, OLAP and extended-data helpers, and reshape
 * what they get into plain maps and lists. The template-data path runs `buildParam`, then the
 * report row query, then `resultHandler`. `resultHandler` passes each area to `dimResultHandler`
 * or `exResultHandler`, and `columnsHandler` decides which columns hold dimensions and which hold
 * values.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.bcm.business.disclosure.BCMMemberHelper;
import kd.fi.bcm.business.disclosure.model.BCMMemberTreeNode;
import kd.fi.bcm.business.disclosure.model.CurrencyDto;
import kd.fi.bcm.business.disclosure.util.DmCurrencyUtil;
import kd.fi.bcm.business.extdata.ExtDataServiceHelper;
import kd.fi.bcm.business.extdata.sql.EDColumn;
import kd.fi.bcm.business.extdata.sql.EDResultSet;
import kd.fi.bcm.business.extdata.sql.EdQueryComInfo;
import kd.fi.bcm.business.permission.cache.MembRangeItem;
import kd.fi.bcm.business.permission.perm.PermPackage;
import kd.fi.bcm.business.permission.perm.PermPackageList;
import kd.fi.bcm.business.permission.perm.PermissionService;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.business.permission.permclass.PermClassEntityHelper;
import kd.fi.bcm.business.serviceHelper.OlapServiceHelper;
import kd.fi.bcm.business.sql.MDResultSet;
import kd.fi.bcm.business.sql.MDResultSetMetaData;
import kd.fi.bcm.business.sql.Row;
import kd.fi.bcm.business.sql.SQLBuilder;
import kd.fi.bcm.business.template.model.AreaRangeEntry;
import kd.fi.bcm.business.template.model.ColDimensionEntry;
import kd.fi.bcm.business.template.model.Dimension;
import kd.fi.bcm.business.template.model.Member;
import kd.fi.bcm.business.template.model.PageDimensionEntry;
import kd.fi.bcm.business.template.model.RowDimensionEntry;
import kd.fi.bcm.business.template.model.TemplateModel;
import kd.fi.bcm.business.template.model.ViewPointDimensionEntry;
import kd.fi.bcm.business.util.TemplateUtil;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.Permission.DataTypeEnum;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.enums.TemplateTypeEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.reportenum.ReportAreaEnum;
import kd.fi.bcm.common.util.ExcelUtils;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.Point;
import kd.fi.bcm.formplugin.report.querydata.ReportDataQueryService;
import kd.fi.bcm.formplugin.report.querydata.ReportQueryRowResult;
import kd.fi.bcm.formplugin.report.querydata.ReportQueryRowResult.PositionRowDataInfo;
import kd.fi.bcm.formplugin.report.querydata.ReportRowDataQueryParam;
import kd.fi.bcm.spread.domain.view.JsonSerializerUtil;
import kd.fi.bcm.spread.domain.view.SpreadManager;
import kd.fi.bcm.spread.domain.view.builder.PositionInfo;
import kd.fi.bcm.spread.domain.view.builder.dynamic.BasePointInfo;
import kd.fi.bcm.spread.domain.view.builder.extend.ExtendInfo;
import kd.fi.bcm.spread.model.DimMember;

import org.apache.commons.collections4.map.MultiKeyMap;

/**
 * bcm微服务接口，为其他业务方提供服务。
 * 服务参数统一：key为action，value值为MsService动作编码；key为input，value值为MsService动作入参;
 * 
 */
public class FIDMMsServiceImpl implements FIDMMsService {
	
	/**
	 * Shared by all handlers. They log through it before rethrowing, and `execute` logs here again
	 * for any non-business exception that reaches it.
	 */
	private final WatchLogger logger = BcmLogFactory.getWatchLogInstance(this.getClass());
	
	/**
	 * Both `param` and its "action" entry are required. An empty action is rejected before any
	 * handler runs. The action code is matched case-insensitively, and "input" may be absent, in
	 * which case null goes to the handler.
	 */
	@Override
	public Map<String, Object> execute(Map<String, String> param) {

		if (param == null) {
			return fail(ResManager.loadKDString("参数不合法，无法解析", "FIDMMsServiceImpl_1", "fi-bcm-mservice", new Object[0]));
		}
		if(StringUtils.isEmpty(param.get("action"))) {
			return fail(ResManager.loadKDString("参数执行操作不能为空！", "FIDMMsServiceImpl_2", "fi-bcm-mservice", new Object[0]));
		}
		
		// The action was checked above, so it is non-empty here. The input is passed through
		// untouched and each handler parses it on its own.
		String action = param.get("action");
		String input = param.get("input");

		try {			
			if ("OLAPQUERYDATA".equalsIgnoreCase(action)) {
				return olapQueryData(input);
			} else if ("EXTENDSQUERYDATA".equalsIgnoreCase(action)) {
				return extendsQueryData(input);
			} else if ("REPORTDIMRESULTQUERYDATA".equalsIgnoreCase(action)) {
				return reportDimResultQueryData(input);
			} else if ("REPORTSECTIONCHECKAREA".equalsIgnoreCase(action)) {
				return reportsectionCheckArea(input);
			} else if ("FINDMEMBERBYNUMBER".equalsIgnoreCase(action)) {
				return findMemberByNumber(input);
			} else if ("FINDMEMBERBYID".equalsIgnoreCase(action)) {
				return findMemberById(input);
			} else if ("BATCHGETMEMBERS".equalsIgnoreCase(action)) {
				return batchGetMembers(input);
			} else if ("BATCHGETMEMBERSBYIDS".equalsIgnoreCase(action)) {
				return batchGetMembersByIds(input);
			}else if ("GETMEMBERPERM".equalsIgnoreCase(action)) {
				return getMemberPerm(input);
			}else if ("FILTERHASPERMMEMBER".equalsIgnoreCase(action)) {
				return filterHasPermMember(input);
			}else if ("GETEXCELDATABYREPORTSECTION".equalsIgnoreCase(action)) {
				return getExcelDataByReportsection(input);
			}else if ("GETTEMPLATEEXCELBYREPORTSECTION".equalsIgnoreCase(action)) {
				return getTemplateExcelByReportsection(input);
			}else if ("GETTEMPLATE".equalsIgnoreCase(action)) {
				return getTemplate(input);
			}else if ("GETAREABYTEMPLATEID".equalsIgnoreCase(action)) {
				return getAreaByTemplateId(input);
			}else if ("GETTEMPLATEDATA".equalsIgnoreCase(action)) {
				return getTemplateData(input);
			}else if ("MEMBERREADERFINDMEMBERBYNUMBER".equalsIgnoreCase(action)) {
				return memberReaderfindMemberByNumber(input);
			}else if ("HANDLEECDC".equalsIgnoreCase(action)) {
				return handleECDC(input);
			} else {
				// An unknown action code is reported as a failure naming that code rather than
				// thrown.
				return fail(String.format(ResManager.loadKDString("操作编码为[%1$s]的微服务调用不支持，请检查！", "FIDMMsServiceImpl_0", "fi-bcm-mservice", new Object[0]), action));
			}
		} catch (KDBizException kdBizException) {
			// Business exceptions raised by a handler reach the caller as a failure carrying their
			// own message.
			return fail(kdBizException.getMessage());
		} catch (Exception ex) {
			// Any other exception is logged and falls through to the generic failure after the try
			// block. That generic message names the action but not the cause.
			logger.error("FIDMMsService erorr", ex);
		}

		return fail(String.format(ResManager.loadKDString("操作编码为[%1$s]的合并微服务调用失败，详情请查看日志！", "FIDMMsServiceImpl_5", "fi-bcm-mservice", new Object[0]), action));
	}
	
	/**
	 * Input carries "templateId", "dimMap" (a JSON string), an entity-keyed JSON list of orgs, and
	 * an optional "extendNumber". The template supplies the model id used both to build the query
	 * and to classify columns in `resultHandler`.
	 */
	private Map<String, Object> getTemplateData(String input) {
		try {
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(1);
			ReportDataQueryService controller = new ReportDataQueryService();
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			Long templateId = LongUtil.toLong(params.get("templateId"));
			TemplateModel template = TemplateUtil.getTemplateModel(templateId);
			ReportRowDataQueryParam param = buildParam(params, template);
			// Raw rows from the report query are flattened into one map per data value or record,
			// so the returned "data" is a list of maps.
			map.put("data", resultHandler(controller.getReportRowData(param),params,template.getModelId()));
			return success(map);
		} catch (Exception e) {
			logger.error("dm getTemplateData fail",e);
			throw e;
		}
	}
	/**
	 * Turns the rows of one extend area into records. A column counts as a dimension when its
	 * field name is one of the model's dimension numbers; otherwise it is a value column. Areas
	 * whose extend model differs from the requested one are skipped, and so is every area when no
	 * extend number was given.
	 */
	private static void exResultHandler(PositionRowDataInfo areaInfo, LinkedHashMap<String, Object> baseMap, Long modelId,String extendNumber,List<LinkedHashMap<String, Object>> result) {
		//自定义区域只处理与请求的扩展模型一致的取数区域
		if(StringUtils.isEmpty(extendNumber) || !Objects.equals(areaInfo.getExtModel(), extendNumber)) return;
		Map<String, DynamicObject> dimDyoByModelId = MemberReader.getDimDyoByModelId(modelId);
		//这里逐列处理 有维度则直接是维度编码，无维度则为度量
		Map<Integer,Pair<Boolean,String>> map = Maps.newHashMapWithExpectedSize(16);
		// Fills the column-index map. Indices are consecutive from zero until the first empty
		// column field, so later columns have no entry.
		columnsHandler(dimDyoByModelId.keySet(), areaInfo.getDataColFields(), map);
		List<List<Object>> allDatas = areaInfo.getAllDatas();
		for (List<Object> allData : allDatas) {
			if(CollectionUtils.isEmpty(allData))continue;
			// Each data row starts from a copy of the page and viewpoint dimensions, so rows never
			// share mutable state.
			LinkedHashMap<String, Object> dimMap = new LinkedHashMap<>(baseMap);
			for (int i = 0; i < allData.size(); i++) {
				Object value = allData.get(i);
				Pair<Boolean, String> pair = map.get(i);
				// A column with no classification ends the row. The same happens below for a null
				// dimension value, which drops that row's remaining columns.
				if(Objects.isNull(pair))break;
				if(pair.p1){//维度
					if(Objects.isNull(value)) break;
					// Only the part before the first "|" is kept. For example, "1001|Cash" is
					// stored as "1001".
					dimMap.put(pair.p2, value.toString().split("\\|")[0]);
				}else{//度量
					dimMap.put(pair.p2,value);
					// A record is emitted only when the value column is the last column of the
					// row. It then carries every dimension and value collected across the row, so
					// a row ending in a dimension column yields nothing.
					if(i==allData.size()-1) {
						LinkedHashMap<String,Object> resultMap = new LinkedHashMap<>(dimMap);
						result.add(resultMap);
					}
				}
			}
		}
	}
	/**
	 * Turns the rows of one regular area into records with one value each. Leading columns hold
	 * the row-dimension members, and each later column is a data column whose column-dimension
	 * members come from its header fields.
	 */
	private static void dimResultHandler(PositionRowDataInfo areaInfo, LinkedHashMap<String, Object> baseMap,List<LinkedHashMap<String, Object>> result) {
		//常规区域，这里需要先构造每列代表的维度成员
		// 1列一定是度量 一列可能有多个维度成员，前面的列有且只有一个维度成员，所以这里处理结果为 先是每列的维度，再是构造空行，再是传入数据
		Map<Integer,Pair<Boolean,List<Pair<String,String>>>> map = Maps.newHashMapWithExpectedSize(16);
		//返回的是列数据的维度成员编码，维度
		columnsHandler(areaInfo.getRowDims(),areaInfo.getColDims(),areaInfo.getDataColFields(),map);
		List<List<Object>> allDatas = areaInfo.getAllDatas();
		for (List<Object> allData : allDatas) {
			if(CollectionUtils.isEmpty(allData))continue;
			//页面维度和视点维度作为维度基础值
			LinkedHashMap<String, Object> dimMap = new LinkedHashMap<>(baseMap);
			for (int i = 0; i < allData.size(); i++) {
				Object value = allData.get(i);
				Pair<Boolean, List<Pair<String, String>>> pair = map.get(i);
				if(Objects.isNull(pair))break;
				if(pair.p1){//维度
					// A null row-dimension value stops processing of this row, so its data columns
					// produce no records.
					if(Objects.isNull(value)) break;
					// Row-dimension columns hold exactly one pair, whose first element is the
					// dimension number. The member code before "|" is kept as the value.
					dimMap.put(pair.p2.get(0).p1, value.toString().split("\\|")[0]);
				}else{//度量
					// Null cells are skipped. Each non-null cell becomes its own record: the row's
					// dimensions, then that column's dimension members, then the value under
					// "FMONEY".
					if(Objects.nonNull(value)) {
						LinkedHashMap<String,Object> resultMap = new LinkedHashMap<>(dimMap);
						for (Pair<String, String> dimPair : pair.p2) {
							resultMap.put(dimPair.p1,dimPair.p2);
						}
						resultMap.put("FMONEY",value);
						result.add(resultMap);
					}
				}
			}
		}
	}
	/**
	 * Without "extendNumber" only regular areas are processed. With it, only extend areas are, and
	 * `exResultHandler` further keeps only those of that extend model. Both handlers append to the
	 * same list, so output follows row order and then area order.
	 */
	private static Object resultHandler(List<ReportQueryRowResult> results, Map<String,Object> params, Long modelId){
		String extendNumber = "";
		//默认设为常规区域
		boolean isDim = true;
		if(Objects.nonNull(params.get("extendNumber"))) {
			extendNumber = params.get("extendNumber").toString();
			isDim = false;
		}
		List<LinkedHashMap<String, Object>> result = Lists.newArrayListWithExpectedSize(16);
		for (ReportQueryRowResult row : results) {
			// Viewpoint dimensions are added after page dimensions, so on a shared key the
			// viewpoint value wins.
			LinkedHashMap<String, Object> baseMap = Maps.newLinkedHashMapWithExpectedSize(16);
			baseMap.putAll(row.getPageDims());
			baseMap.putAll(row.getViewDims());
			for (PositionRowDataInfo areaInfo : row.getAreaInfos()) {
				//常规区域并且是常规区域的请求
				if(isDim && !Objects.equals(ReportAreaEnum.EXTEND.getNumber(), areaInfo.getAreaType())) {
					dimResultHandler(areaInfo, baseMap, result);
				}
				//自定义区域并且是自定义区域的请求
				if(!isDim && Objects.equals(ReportAreaEnum.EXTEND.getNumber(), areaInfo.getAreaType())) {
					exResultHandler(areaInfo, baseMap, modelId,extendNumber, result);
				}
			}
		}
		return result;
	}
	
	/**
	 * Classifies extend-area columns by their first header field. A field listed in `keySet` marks
	 * a dimension column; any other field marks a value column, keyed by that field name.
	 */
	private static void columnsHandler(Set<String> keySet, List<List<Object>> dataColFields,Map<Integer, Pair<Boolean, String>> map) {
		//自定义输出的维度已经是单独一列了，则取其编码，用来判断是维度还是度量
		for (int i = 0; i < dataColFields.size(); i++) {
			List<Object> objects = dataColFields.get(i);
			// An empty header stops classification, so this column and all later ones stay
			// unmapped and end row processing in `exResultHandler`.
			if(CollectionUtils.isEmpty(objects)) break;
			String field = objects.get(0).toString();
			map.put(i, new Pair<>(keySet.contains(field),field));
		}
	}
	/**
	 * Columns with an index below the row-dimension count are row dimensions, one per dimension,
	 * in the same order. Each later column pairs the column dimensions, by position, with its
	 * header fields. For example, with rowDims ["D1"], colDims ["C1","C2"] and header ["m1","m2"]
	 * at index 1, column 0 is (true, [(D1,"")]) and column 1 is (false, [(C1,m1),(C2,m2)]).
	 */
	private static void columnsHandler(List<String> rowDims,List<String> colDims, List<List<Object>> dataColFields,Map<Integer, Pair<Boolean, List<Pair<String, String>>>> map) {
		//常规输出，数据列非空就是长度为1，否则列维度的长度 即column()[i]若有数据是1个，否则取决于列维度数量。
		for (int i = 0; i < dataColFields.size(); i++) {
			// 前几列直接拿行维度判断
			if(i < rowDims.size()) {
				map.put(i, new Pair<>(true, Lists.newArrayList(new Pair<>(rowDims.get(i), ""))));
			}else {
				//后面的数据列数要超过行维度了，直接取列维度。
				List<Object> objects = dataColFields.get(i);
				List<Pair<String, String>>dimPair= Lists.newArrayListWithExpectedSize(colDims.size());
				// The header's length drives the loop, so a header longer than `colDims` would
				// index past `colDims`. A shorter header leaves the trailing column dimensions
				// out.
				for(int j=0;j<objects.size();j++) {
					dimPair.add(new Pair<>(colDims.get(j),objects.get(j).toString()));
				}
				map.put(i, new Pair<>(false, dimPair));
			}
		}
	}
	
	/**
	 * Maps the caller's parameters onto the report query: the model's "shownumber" becomes the
	 * model number, and the template's number is the only template queried.
	 */
	private static ReportRowDataQueryParam buildParam(Map<String, Object> params, TemplateModel template) {
		//模板传入参数  参数映射  取数引擎参数
		QFilter qFilter = new QFilter("id", "=", template.getModelId());
		DynamicObject dynamicObject = QueryServiceHelper.queryOne("bcm_model", "shownumber", new QFilter[] { qFilter });
		String modelNum = dynamicObject.getString("shownumber");
		ReportRowDataQueryParam param = new ReportRowDataQueryParam();
		param.setModelNum(modelNum);
		// "dimMap" must be present and hold a JSON object string of dimension number to member
		// number.
		Map<String, String> dimMap = (Map<String, String>)SerializationUtils.fromJsonString(params.get("dimMap").toString(), Map.class);
		param.setSceneNum(dimMap.get(DimTypesEnum.SCENARIO.getNumber()));
		param.setYear(dimMap.get(DimTypesEnum.YEAR.getNumber()));
		param.setPeriod(dimMap.get(DimTypesEnum.PERIOD.getNumber()));
		param.setCurrency(dimMap.get(DimTypesEnum.CURRENCY.getNumber()));
		// Scenario, year, period and currency have their own setters. They are removed so that
		// `dim2Mems` carries only the remaining dimensions.
		dimMap.remove(DimTypesEnum.SCENARIO.getNumber());
		dimMap.remove(DimTypesEnum.YEAR.getNumber());
		dimMap.remove(DimTypesEnum.PERIOD.getNumber());
		dimMap.remove(DimTypesEnum.CURRENCY.getNumber());
		// The org list is read under the entity dimension's number and must be a JSON array
		// string.
		List<String> orgs = (List<String>)SerializationUtils.fromJsonString(params.get(DimTypesEnum.ENTITY.getNumber()).toString(), List.class);
		param.setOrgs(orgs);
		param.setTmps(Lists.newArrayList(template.getNumber()));
		param.setDim2Mems(dimMap);
		return param;
	}
	
	/**
	 * Lists the enabled templates of a model that are of a common template type and flagged
	 * "issavebydim", keyed by id with the template name as value.
	 */
	private Map<String, Object> getTemplate(String input){
		
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			Long modelId = LongUtil.toLong(params.get("modelId"));
			QFilter filter = new QFilter("model", "=", modelId);
			filter.and("status", "=", "1");
			filter.and("templatetype", "in", TemplateTypeEnum.getCommonTemplateType());
			filter.and("issavebydim", "=", "1");
			// Admins see every matching template. Other users lose only the templates whose
			// permission map lists them under the "no permission" index.
			if(!PermissionServiceImpl.getInstance(modelId).isAdmin()){
				ArrayListMultimap<String, Long> permissionMap = PermClassEntityHelper.getPermissionMap("bcm_templateentity", params.get("modelId").toString(), RequestContext.get().getUserId());
				List<Long> list = permissionMap.get(DataTypeEnum.NO.getIndex());
				// The "not in" filter is added only when that list is non-empty, so users with no
				// explicit denials see everything that matched.
				if(!CollectionUtils.isEmpty(list)) {
					filter.and(new QFilter("id", "not in", list));
				}
			}
			DynamicObjectCollection query = QueryServiceHelper.query("bcm_templateentity", "id,name", filter.toArray());
			Map<Long, String> result = query.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name")));
			Map<String,Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", result);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService getTemplate erorr", ex);
			throw ex;
		}
		
	}

	/**
	 * Describes the areas of a template, working from its stored spreadsheet layout. It reports
	 * whether any extend or regular areas exist, the extend fields per extend model, the row and
	 * column dimensions, the viewpoint members, and the page dimensions with their members.
	 */
	private Map<String, Object> getAreaByTemplateId(String input){
		
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			Long templateId = LongUtil.toLong(params.get("templateId"));
			TemplateModel template = TemplateUtil.getTemplateModel(templateId);
			SpreadManager sm = JsonSerializerUtil.toSpreadManager(template.getRptData());
			Set<PositionInfo> postionInfoSet = sm.getAreaManager().getPostionInfoSet();
			boolean hasExtend = false;
			boolean hasDim = false;
			Map<String, Set<String>> extendsMap = Maps.newHashMapWithExpectedSize(16);
			Map<String, Set<Object>> dimensionMap = Maps.newHashMapWithExpectedSize(16);
			String extendNumber = "";
			// Each position is either an extend area, which has extend info, or a regular area
			// resolved through the template by its range.
			for(PositionInfo positionInfo : postionInfoSet) {
				ExtendInfo extendInfo = positionInfo.getExtendInfo();
				if(Objects.nonNull(extendInfo)) {
					hasExtend = true;
					extendNumber = extendInfo.getExtModelNumber();
					// Floating dimension columns are left out, so only the remaining extend
					// columns are reported.
					Set<String> extendsField = extendInfo.getCols().stream().filter(t->
						!positionInfo.getExtendInfo().getFloatDimNums().contains(t)
					).collect(Collectors.toSet());
					// Several extend areas of the same extend model merge their fields into one
					// set.
					if(extendsMap.containsKey(extendNumber)) {
						extendsMap.get(extendNumber).addAll(extendsField);
					}else {
						extendsMap.put(extendNumber, extendsField);
					}
				}else{
					hasDim = true;
					AreaRangeEntry areaRangeEntry = template.findAreaByArea(positionInfo.getAreaRange());
					List<ColDimensionEntry> colEntry = areaRangeEntry.getColDimEntries();
					List<RowDimensionEntry> rowEntry = areaRangeEntry.getRowDimEntries();
					if(!colEntry.isEmpty()) {
						// "col" and "row" are replaced by each regular area in turn, so the map
						// ends up with the dimensions of the last regular area iterated that has
						// such entries.
						dimensionMap.put("col", colEntry.stream().map(entry->JSON.toJSON(entry.getDimension())).collect(Collectors.toSet()));
					}
					if(!rowEntry.isEmpty()) {
						dimensionMap.put("row", rowEntry.stream().map(entry->JSON.toJSON(entry.getDimension())).collect(Collectors.toSet()));
					}
				}
			}
			//获取隐藏维度
			List<Map<String, Object>> hideDim = getHidDim(template);
			
			//这里获取模板过滤条件
			Map<String,List<Map<String,Object>>> pageDim = getPageDim(template);
			
			Map<String,Object> result = Maps.newHashMapWithExpectedSize(16);
			result.put("hasExtend", hasExtend);
			result.put("hasDim", hasDim);
			result.put("extendsMap", extendsMap);
			result.put("dimensionMap", dimensionMap);
			result.put("hideDim", hideDim);
			result.put("pageDim", pageDim);
			Map<String,Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", result);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService getTemplate erorr", ex);
			throw ex;
		}
		
	}
	/**
	 * Collects the member fixed on each viewpoint dimension, skipping entries without a member.
	 * The dimension's entity, number, short number and id are copied from the member's dimension.
	 */
	private static List<Map<String, Object>> getHidDim(TemplateModel template) {
		List<Map<String, Object>> hideDim = Lists.newArrayListWithExpectedSize(16);
		if(Objects.nonNull(template.getViewPointDimensionEntries())){
			for (ViewPointDimensionEntry view : template.getViewPointDimensionEntries()) {
				Member member = view.getMember();
				if(Objects.isNull(member))continue;
				Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
				map.put("id", member.getId());
				map.put("name", member.getName());
				map.put("number", member.getNumber());
				Dimension dimension = member.getDimension();
				map.put("dimension", dimension.getMemberEntityNumber());
				map.put("dimNumber", dimension.getNumber());
				map.put("shortNumber", dimension.getShortNumber());
				map.put("dimId", dimension.getId());
				hideDim.add(map);
			}
		}
		return hideDim;
	}

	/**
	 * Builds one list per page dimension, keyed by dimension number. Each member entry includes
	 * its range scope.
	 */
	private static Map<String, List<Map<String, Object>>> getPageDim(TemplateModel template) {
		Map<String, List<Map<String, Object>>> pageDim = Maps.newHashMapWithExpectedSize(16);
		if(Objects.nonNull(template.getPageDimensionEntries())){
			for (PageDimensionEntry view : template.getPageDimensionEntries()) {
				List<Map<String, Object>> memberlist = Lists.newArrayListWithExpectedSize(16);
				Dimension dimension = view.getDimension();
				// The key is registered before the member check, so a page dimension with no
				// members still appears with an empty list.
				pageDim.put(dimension.getNumber(), memberlist);
				List<Member> members = view.getMembers();
				if(CollectionUtils.isEmpty(members))continue;
				
				for (Member member : members) {
					Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
					map.put("id", member.getId());
					map.put("name", member.getName());
					map.put("number", member.getNumber());
					map.put("range", member.getScope());
					map.put("dimension", dimension.getMemberEntityNumber());
					map.put("dimNumber", dimension.getNumber());
					map.put("shortNumber", dimension.getShortNumber());
					map.put("dimId", dimension.getId());
					memberlist.add(map);
				}
				
			}
		}
		return pageDim;
	}

	/**
	 * Input: "modelNum", "dimNum" and a "members" array of member numbers. Returns the numbers for
	 * which the current user has read or write permission.
	 */
	private Map<String, Object> filterHasPermMember(String input){
		
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			String modelNum = params.get("modelNum").toString();
			String dimNum = params.get("dimNum").toString();
			
			Long modelId = MemberReader.findModelIdByNum(modelNum);
			PermissionService instance = PermissionServiceImpl.getInstance(modelId);
			JSONArray members = (JSONArray)params.get("members");
			Set<String> returnSets = Sets.newHashSetWithExpectedSize(members.size());
			for(Object memberNumber : members) {
				IDNumberTreeNode member= MemberReader.findMemberByNumber(modelNum, dimNum, memberNumber.toString());
				// One unknown member number aborts the whole request with a failure naming it, and
				// no partial result is returned.
				if(Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)) {
					return fail(String.format(ResManager.loadKDString("找不到 %s 维度成员。", "FIDMMsServiceImpl_3", "fi-bcm-mservice", new Object[0]), memberNumber));
				}
				if(instance.hasWriteOrReadPerm(member.getDimId(), member.getId())) {
					returnSets.add(memberNumber.toString());
				}
			}
			Map<String,Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", returnSets);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService filterHasPermMember erorr", ex);
			throw ex;
		}
		
	}
	/**
	 * Returns the permission setup of one dimension. "defaultPerm" holds the default value, and
	 * each package adds an entry keyed by its permission value as a string.
	 */
	private Map<String, Object> getMemberPerm(String input){
		
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			Long modelId = LongUtil.toLong(params.get("modelId"));
			Long dimId = LongUtil.toLong(params.get("dimId"));
			
			PermissionService instance = PermissionServiceImpl.getInstance(modelId);
			PermPackageList dimPermSet = instance.getDimPermSet(dimId);
			Map<String,Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("defaultPerm", dimPermSet.getDefaultPerm().getValue());
			for(PermPackage permPackage : dimPermSet.getList()) {
				// Packages with the same permission value share a key, so a later one replaces an
				// earlier one.
				returnMap.put(String.valueOf(permPackage.getPerm().getValue()), permPackage.getPermSet());
			}
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService getMemberPerm erorr", ex);
			throw ex;
		}
		
	}
	
	/**
	 * Expands one member by a range, such as itself or its descendants as defined by `RangeEnum`,
	 * and returns the numbers of all matched members. The result is a set, so duplicates collapse.
	 */
	private Map<String, Object> batchGetMembers(String input){

		try {
			Set<String> result = Sets.newHashSetWithExpectedSize(16);
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			
			IDNumberTreeNode member = MemberReader.findMemberByNumber(params.get("modelNum").toString(),params.get("dimNum").toString(), params.get("number").toString());
			if(Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)){
				return fail(String.format(ResManager.loadKDString("找不到 %s 维度成员。", "FIDMMsServiceImpl_3", "fi-bcm-mservice", new Object[0]), params.get("number")));
			}
			// The member's dimension record supplies the entity name ("membermodel") that
			// `MembRangeItem` searches in.
			DynamicObject dimension = MemberReader.getDimensionDynById(member.getDimId());
			if (Objects.isNull(dimension)) {
				return fail(String.format(ResManager.loadKDString("找不到 %s 维度。", "FIDMMsServiceImpl_4", "fi-bcm-mservice", new Object[0]), params.get("dimNum")));
			}
			String entityName = dimension.getString("membermodel");
			Long modelId = MemberReader.findModelIdByNum(params.get("modelNum").toString());
			// "range" may be given as the enum's number or its name. The final false flag is
			// passed through unchanged.
			new MembRangeItem(entityName, member.getId(), member.getNumber(), RangeEnum.getRangeByNumberOrName(params.get("range").toString()),false,modelId).matchItems(c -> {
				result.add(c.number);	
			});
			
			Map<String,Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", result);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService batchGetMembers erorr", ex);
			throw ex;
		}
		
	}
	
	/**
	 * Expands a batch of members, given by id and integer range, within one model and entity.
	 * Every matched member becomes its own row, tagged with the input id and range that produced
	 * it.
	 */
	private Map<String, Object> batchGetMembersByIds(String input) {
		try {
			List<Map<String, Object>> result = Lists.newArrayListWithCapacity(100);
			JSONObject params = JSONObject.parseObject(input);
			Long modelId = params.getLong("modelId");
			String entityName = params.getString("entityName");
			for (Object memberObject : params.getJSONArray("members")) {
				JSONObject memberInput = (JSONObject) memberObject;
				Long memberId = memberInput.getLong("id");
				// Each member entry must carry "range": unboxing a missing value into the int
				// fails.
				int memberRange = memberInput.getInteger("range");
				IDNumberTreeNode member = MemberReader.findMemberById(modelId, entityName, memberId);
				// The first unresolvable id fails the whole batch, and rows already gathered are
				// discarded.
				if (Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)) {
					return fail(String.format(ResManager.loadKDString("找不到 %s 维度成员。", "FIDMMsServiceImpl_3", "fi-bcm-mservice", new Object[0]), memberId));
				}
				new MembRangeItem(entityName, member.getId(), member.getNumber(), RangeEnum.getRangeByVal(memberRange), false, modelId).matchItems(c -> {
					Map<String, Object> memberItem = new LinkedHashMap<>(3);
					// Ids are returned as strings, for both the matched member and the input
					// member.
					memberItem.put("id", c.getId().toString());
					memberItem.put("name", c.getNumber());
					memberItem.put("number", c.getNumber());
					memberItem.put("inputMemberId", memberId.toString());
					memberItem.put("inputMemeberRange", memberRange);
					result.add(memberItem);
				});
			}

			Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("result", result);
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService batchGetMembers erorr", ex);
			throw ex;
		}
	}

	/**
	 * Looks a member up by model id, entity number and member id, and returns its id, number,
	 * name, copy-from id, dimension id and leaf flag.
	 */
	private Map<String, Object> findMemberById(String input){
		
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			IDNumberTreeNode member = MemberReader.findMemberById(LongUtil.toLong(params.get("modelId")), params.get("entityNumber").toString(), LongUtil.toLong(params.get("memberId")));
			if(Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)){
				return fail(String.format(ResManager.loadKDString("找不到 %s 维度成员。", "FIDMMsServiceImpl_3", "fi-bcm-mservice", new Object[0]), params.get("memberId")));
			}

			Map<String,Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("memberId", member.getId());
			returnMap.put("number", member.getNumber());
			returnMap.put("name", member.getName());
			returnMap.put("copyFromId", member.getCopyfromId());
			returnMap.put("dimId", member.getDimId());
			returnMap.put("isLeaf", member.isLeaf());
			return this.success(returnMap);
			
		} catch (Exception ex) {
			logger.error("FIDMMsService findMemberById erorr", ex);
			throw ex;
		}
		
	}
	
	/**
	 * Same response shape as `findMemberById`, but the member is looked up by model number,
	 * dimension number and member number.
	 */
	private Map<String, Object> findMemberByNumber(String input){
		
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			IDNumberTreeNode member = MemberReader.findMemberByNumber(params.get("modelNum").toString(),params.get("dimNum").toString(), params.get("number").toString());
			if(Objects.equals(IDNumberTreeNode.NotFoundTreeNode, member)){
				return fail(String.format(ResManager.loadKDString("找不到 %s 维度成员。", "FIDMMsServiceImpl_3", "fi-bcm-mservice", new Object[0]), params.get("number")));
			}
			
			Map<String,Object> returnMap = Maps.newHashMapWithExpectedSize(16);
			returnMap.put("memberId", member.getId());
			returnMap.put("number", member.getNumber());
			returnMap.put("name", member.getName());
			returnMap.put("copyFromId", member.getCopyfromId());
			returnMap.put("dimId", member.getDimId());
			returnMap.put("isLeaf", member.isLeaf());
			return this.success(returnMap);
		} catch (Exception ex) {
			logger.error("FIDMMsService findMemberByNumber erorr", ex);
			throw ex;
		}
		
	}
	
	/**
	 * Builds an OLAP query from JSON input and returns one map per result row. "cubecatalog"
	 * selects the cube, and every other key is optional.
	 */
	private Map<String, Object> olapQueryData(String input){
		
		try {
			JSONObject inputObject = JSON.parseObject(input);
			String cubecatalog = inputObject.getString("cubecatalog");
			SQLBuilder querySQL = new SQLBuilder(cubecatalog);

			// A "top" of zero or less is ignored, so the row count stays unlimited by this call.
			if(inputObject.get("top") != null && inputObject.getInteger("top") > 0)querySQL.setTop(inputObject.getInteger("top"));
			
			if(inputObject.get("measures") != null)for(Object obj:inputObject.getJSONArray("measures")) querySQL.addMeasures(obj.toString());
			
			if(inputObject.get("selectField") != null)for(Object obj:inputObject.getJSONArray("selectField")) querySQL.addSelectField(obj.toString());
			
			if(inputObject.get("filters") != null) {
				for(Object obj:inputObject.getJSONArray("filters")) {
					JSONObject filter = (JSONObject)obj;
					String p1 = filter.getString("p1");
					List<String> p2=new ArrayList<>(2);
					// A filter without "p2" is still added, with an empty value array, for
					// dimension "p1".
					if(filter.get("p2") != null)for(Object p2Obj:filter.getJSONArray("p2"))p2.add(p2Obj.toString());
					
					querySQL.addFilter(p1, p2.toArray(new String[0]));
				}
			}
			
			if(inputObject.get("excludeNullData") != null)querySQL.setExcludeNullData(inputObject.getBoolean("excludeNullData"));
			
			if(inputObject.get("excludeDynaData") != null)querySQL.setExcludeDynaData(inputObject.getBoolean("excludeDynaData"));
			
			MDResultSet rs = OlapServiceHelper.queryData(querySQL);
			// The measures read back from the builder decide which columns count as values. All
			// other metadata columns become parts of the row key.
			List<Map<String, Object>> items=getMDResults(rs,Arrays.asList(querySQL.getMeasures()));
			Map<String,Object> result=new HashMap<>(2);
			result.put("rows", items);
			return this.success(result);
		} catch (Exception ex) {
			logger.error("FIDMMsService olapQueryData erorr", ex);
			throw ex;
		}
	}
	
	/**
	 * Each output item has "key", made of the non-measure column values joined by "|" in metadata
	 * order, plus one entry per measure. For example, E1, A1 and a measure FMONEY of 100 give
	 * {key: "E1|A1", FMONEY: 100}. No rows gives an empty list.
	 */
	private List<Map<String, Object>> getMDResults(MDResultSet rs,List<String> measures){
		
		List<Map<String, Object>> items=new ArrayList<>(100);

		if(rs.getRows() == null || rs.getRows().length==0)return items;
		
		MDResultSetMetaData metaData = rs.getMetaData();
		List<String> keys=new ArrayList<>(metaData.getMetaDatas().size());
		for(Row row:rs.getRows()){
			// The key list is reused for each row, so it must be cleared before the next row's
			// values are gathered.
			keys.clear();
			metaData.getMetaDatas().forEach(m->{
				if(!measures.contains(m.getMdName())) {
					keys.add(row.getString(m.getMdName()));
				}
			});
			List<Object> values=new ArrayList<>(16);
			measures.forEach(m->values.add(row.getOriginalValue(m)));			
			
			Map<String,Object> item=new HashMap<>(2);
			item.put("key", String.join("|", keys));
			
			for (String valMeasure : measures) {
				item.put(valMeasure, row.getOriginalValue(valMeasure));
			}
			items.add(item);
		}
		
		return items;
	}
	
	/**
	 * Queries extended data through `EdQueryComInfo`, built from the show number, extend group and
	 * data model. It always marks the query as external.
	 */
	private Map<String, Object> extendsQueryData(String input){

		try {
			JSONObject inputObject = JSON.parseObject(input);
			EdQueryComInfo edQueryComInfo = new EdQueryComInfo(inputObject.getString("showNumber"), inputObject.getString("extGroup"),
					inputObject.getString("datamodel"));
			// "needSum" and "multiOrg" are read as Boolean objects and passed on as they are,
			// including when absent.
			edQueryComInfo.setNeedSum(inputObject.getBoolean("needSum"));
			edQueryComInfo.setMultiOrg(inputObject.getBoolean("multiOrg"));
			edQueryComInfo.setExternal(true);
			edQueryComInfo.setMulOrgNumMap(inputObject.getObject("mulOrgNumMap", Map.class));
	
			if (inputObject.get("extselects") != null) {
				List<String> extselects=  new ArrayList<>(2);
				for (Object obj : inputObject.getJSONArray("extselects")) {
					extselects.add(obj.toString());
				}
				edQueryComInfo.setExtselects(extselects.toArray(new String[0]));
			}
	
			if (inputObject.get("dimselects") != null) {
				List<String> dimselects =  new ArrayList<>(2);
				for (Object obj : inputObject.getJSONArray("dimselects")) {
					dimselects.add(obj.toString());
				}
				edQueryComInfo.setDimselects(dimselects.toArray(new String[0]));
			}
			
			if (inputObject.get("dimFilter") != null) {
				// Each "dimFilter" entry maps a dimension to a JSON array of member values. A null
				// value adds that dimension with an empty array.
				for (Map.Entry<String, Object> item : inputObject.getJSONObject("dimFilter").entrySet()) {
					List<String>dfList= new ArrayList<>(2);
					if(item.getValue()!=null) {
						JSONArray array = (JSONArray) item.getValue();
						for(Object valObj: array) {
							dfList.add(valObj.toString());
						}
					}
					edQueryComInfo.addDimFilter(item.getKey(), dfList.toArray(new String[0]));
				}
			}
	
			// "customFilter" must be a `QFilter` in serialized form. It is applied only when
			// non-empty.
			if (StringUtils.isNotEmpty(inputObject.getString("customFilter"))) {
				edQueryComInfo.setCustomFilter(QFilter.fromSerializedString(inputObject.getString("customFilter")));
			}
	
			EDResultSet edResultSet = ExtDataServiceHelper.queryData(edQueryComInfo);
			List<Map<String, Object>> rows = Lists.newArrayListWithCapacity(edResultSet.getRows().length);
			edResultSet.iteratorRows(row->{
				// A linked map keeps the columns in metadata order, with every value read back as
				// a string.
				HashMap<String, Object> map = Maps.newLinkedHashMapWithExpectedSize(row.getMetaData().getColMetaDatas().size());
				List<EDColumn> colMetaDatas = row.getMetaData().getColMetaDatas();
				for (EDColumn column : colMetaDatas) {
					String mdName = column.getMdName();
					map.put(mdName, row.getString(mdName));
				}
				rows.add(map);
			});
			Map<String,Object> result=new HashMap<>(2);
			result.put("rows", rows);
			return this.success(result);
		} catch (Exception ex) {
			logger.error("FIDMMsService extendsQueryData erorr", ex);
			throw ex;
		}
	}
	
	/**
	 * Reads a stored report component and scans its selected cell range, which must be of the form
	 * "A1:D10", for cells carrying dimension info. It returns the dimension numbers, one member
	 * string per cell, and the component's raw page dimensions.
	 */
	private Map<String, Object> reportDimResultQueryData(String input){
		
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			DynamicObject component = BusinessDataServiceHelper.loadSingleFromCache("bcm_component_info",
					"selectedarea,rptdata,pagedim", new QFilter[] { new QFilter("id", "=", LongUtil.toLong(params.get("componentId"))) });
			
			SpreadManager spread = JsonSerializerUtil.toSpreadManager(component.getString("rptdata"));
			String area = component.getString("selectedarea");
			String[] split = area.split(":");
			Point startPoint = ExcelUtils.pos2Point(split[0]);
			Point endPoint = ExcelUtils.pos2Point(split[1]);
			LinkedHashSet<String> dimKeys = Sets.newLinkedHashSetWithExpectedSize(16);
			List<String> dimValues = Lists.newArrayListWithCapacity(16);
			// Cells are visited over the rows from start y to end y and the columns from start x
			// to end x of the selected range.
			spread.getBook().getSheet(0).iteratorRangeCells(startPoint.y, endPoint.y, startPoint.x, endPoint.x,c->{
				Object userObject = c.getUserObject("KEY_DIM_FLAG");
				if(userObject instanceof List){
					List<DimMember> dimMemberList = (List)userObject;
					StringBuilder sb = new StringBuilder();
					// Dimension numbers are kept once each, in first-seen order. Each cell's
					// members are written as their numbers each followed by "#", so members M1 and
					// M2 give "M1#M2#".
					for (DimMember dimMember : dimMemberList){
						dimKeys.add(dimMember.getDimension().getNumber());
						sb.append(dimMember.getNumber()).append("#");
					}
					dimValues.add(sb.toString());
				}
			});
			Map<String,Object> result=new HashMap<>(2);
			result.put("dimValues",dimValues);
			result.put("dimKeys",dimKeys);
			result.put("pageDim",component.getString("pagedim"));
			return this.success(result);
		} catch (Exception ex) {
			logger.error("FIDMMsService reportDimResultQueryData erorr", ex);
			throw ex;
		}
	}
	
	/**
	 * Reports whether the component's selected area crosses any floating area, either the area's
	 * own range or one of its base points' dynamic ranges. The scan stops at the first crossing
	 * found.
	 */
	private Map<String, Object> reportsectionCheckArea(String input){
		
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			DynamicObject component = BusinessDataServiceHelper.loadSingleFromCache("bcm_component_info", "selectedarea,rptdata",
			        new QFilter[] { new QFilter("id", "=", LongUtil.toLong(params.get("componentId"))) });
			SpreadManager spread = JsonSerializerUtil.toSpreadManager(component.getString("rptdata"));
			
			boolean isFloat = false;
			for (Iterator<PositionInfo> iterator = spread.getAreaManager().getPostionInfoSet().iterator(); iterator.hasNext();) {
				PositionInfo positionInfo = iterator.next();
				String areaRange = positionInfo.getAreaRange();
				// Fixed positions cannot make the selection floating, so only floating positions
				// are tested.
				if (!positionInfo.isFloatPosition()) {
					continue;
				}
					
				List<BasePointInfo> basePoints = positionInfo.getBasePoints();
				Set<String> dynaRanges = basePoints.stream().map(basePoint -> basePoint.getDynaRange()).collect(Collectors.toSet());
			
				if(isAreaCross(component.getString("selectedarea"), areaRange,dynaRanges)){
					isFloat = true;
					break;
				}
			}
			Map<String,Object> result=new HashMap<>(2);
			result.put("isFloat", isFloat);
			return this.success(result);
		} catch (Exception ex) {
			logger.error("FIDMMsService reportsectionCheckArea erorr", ex);
			throw ex;
		}
	}
	
	/**
	 * True if the selection crosses the area's range or any of its dynamic ranges. An empty set of
	 * dynamic ranges leaves only the first test.
	 */
	private boolean isAreaCross(String area, String areaRange,Set<String> dynaRanges){
		if(isAreaCross(area, areaRange))
			return true;
		for (String dynaRange : dynaRanges) {
			if(isAreaCross(area, dynaRange))
				return true;
		}
		return false;
	}
	
	/**
	 * Both arguments are "start:end" cell ranges. The first test catches any corner of `area1`
	 * inside `area2`. The second catches crossings with no such corner, for example a tall B1:B5
	 * against a wide A3:C3.
	 */
	private boolean isAreaCross(String area1, String area2){
		String[] split = area1.split(":");
		Point startPoint = ExcelUtils.pos2Point(split[0]);
		Point endPoint = ExcelUtils.pos2Point(split[1]);
		String topLeft = ExcelUtils.xy2Pos(startPoint.x, startPoint.y);
		String bottomLeft = ExcelUtils.xy2Pos(startPoint.x, endPoint.y);
		String topRight = ExcelUtils.xy2Pos(endPoint.x, startPoint.y);
		String bottomRight = ExcelUtils.xy2Pos(endPoint.x, endPoint.y);
		if(ExcelUtils.isWithInScope(area2, topLeft) || ExcelUtils.isWithInScope(area2, bottomLeft)
				||ExcelUtils.isWithInScope(area2, topRight) || ExcelUtils.isWithInScope(area2, bottomRight))
			return true;
		Point startPoint2 = ExcelUtils.pos2Point(area2.split(":")[0]);
		// Taking the larger start on each axis gives the top-left cell of any overlap. For B1:B5
		// and A3:C3 this is B3, which lies in both ranges, so they cross.
		String overlapStart = ExcelUtils.xy2Pos(Math.max(startPoint.x, startPoint2.x), Math.max(startPoint.y, startPoint2.y));
		return ExcelUtils.isWithInScope(area1, overlapStart) && ExcelUtils.isWithInScope(area2, overlapStart);
	}
	
	/**
	 * Calls the report-section export service by class name through reflection, passing the parsed
	 * input map, and returns the map it produces as data.
	 */
	private  Map<String, Object> getExcelDataByReportsection(String input){
		
		Map<String, Object> excelMap = null;
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			Class<?> clazz = Class.forName("kd.fi.bcm.formplugin.disclosure.calculate.reportSection.ReportSectionExportService");
			Object obj = clazz.newInstance();		
			Method method = clazz.getMethod("getExcelDataByInvoke", Map.class);
			excelMap = (Map<String, Object>)method.invoke(obj, params);
		}catch (KDBizException kdBizException) {
			throw kdBizException;
		} catch (Exception e) {
			// An exception thrown inside the invoked method arrives wrapped by reflection.
			// Unwrapping a business exception lets `execute` return its real message instead of
			// the generic one.
			if(e.getCause() instanceof KDBizException){
				throw (KDBizException)e.getCause();
			}
			logger.error("FIDMMsService  invokeMethod--error: ",e);
			// All other failures are logged and replaced by one business exception, which
			// `execute` turns into a failure message.
			throw new KDBizException(ResManager.loadKDString("调用报告切片计算失败，详情请查看日志！","FIDMMsServiceImpl_6", "fi-bcm-mservice", new Object[0]));
		}
		return this.success(excelMap);
	}
	
	/**
	 * Same reflective call and error handling as `getExcelDataByReportsection`, but it invokes the
	 * template export method.
	 */
	private  Map<String, Object> getTemplateExcelByReportsection(String input){
		
		Map<String, Object> excelMap = null;
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			Class<?> clazz = Class.forName("kd.fi.bcm.formplugin.disclosure.calculate.reportSection.ReportSectionExportService");
			Object obj = clazz.newInstance();		
			Method method = clazz.getMethod("getTemplateExcelByInvoke", Map.class);
			excelMap = (Map<String, Object>)method.invoke(obj, params);
		}catch (KDBizException kdBizException) {
			throw kdBizException;
		} catch (Exception e) {
			if(e.getCause() instanceof KDBizException){
				throw (KDBizException)e.getCause();
			}
			logger.error("FIDMMsService  invokeMethod--error: ",e);
			throw new KDBizException(ResManager.loadKDString("调用报告切片计算失败，详情请查看日志！","FIDMMsServiceImpl_6", "fi-bcm-mservice", new Object[0]));
		}
		return this.success(excelMap);
	}
	
	/**
	 * Looks up a member through `BCMMemberHelper` and returns it serialized as a JSON string under
	 * "member", or null when no member is found.
	 */
	private  Map<String, Object> memberReaderfindMemberByNumber(String input){
		Map<String, Object> result = new HashMap<>(2);
		try {
			Map<String, Object> params = JSON.parseObject(input, Map.class);
			
			String modelNum = params.get("modelNum").toString();
			String dimNum = params.get("dimNum").toString();
			String number = params.get("number").toString();
			BCMMemberTreeNode bcmMemberTreeNode = BCMMemberHelper.findMemberByNumber(modelNum, dimNum, number);
			result.put("member", bcmMemberTreeNode == null ? null : JSON.toJSONString(bcmMemberTreeNode));
		}catch (KDBizException kdBizException) {
			throw kdBizException;
		} catch (Exception e) {
			logger.error("FIDMMsService  invokeMethod--error: ",e);
			throw new KDBizException(ResManager.loadKDString("调用维度成员查询接口失败，详情请查看日志！","FIDMMsServiceImpl_7", "fi-bcm-mservice", new Object[0]));
		}
		return this.success(result);
	}
	
	/**
	 * Looks up currency information for the given cube, entities, currencies and processes,
	 * converts it to DTOs, and returns them as one JSON string under "result".
	 */
	private  Map<String, Object> handleECDC(String input){
		List<CurrencyDto> dtoList = new ArrayList<>(1);
		try {
			JSONObject params = JSON.parseObject(input);
			String cubeNumber = params.getString("cubeNumber");
			// The arrays "entitys", "currencys" and "processs" are required, because
			// `getJSONListString` iterates them directly.
			List<String> entitys = getJSONListString(params.getJSONArray("entitys"));
			List<String> currencys = getJSONListString(params.getJSONArray("currencys"));
			List<String> processs = getJSONListString(params.getJSONArray("processs"));
			Boolean bpall = params.getBoolean("bpall");
			
			MultiKeyMap<String, Object> currencyresult = DmCurrencyUtil.handleECDC(cubeNumber, entitys, currencys, processs, bpall);
			dtoList =DmCurrencyUtil.convertTo(currencyresult);
		}catch (KDBizException kdBizException) {
			throw kdBizException;
		} catch (Exception e) {
			logger.error("FIDMMsService  invokeMethod--error: ",e);
			throw new KDBizException(ResManager.loadKDString("调用组织过程币别查询接口失败，详情请查看日志！","FIDMMsServiceImpl_8", "fi-bcm-mservice", new Object[0]));
		}
		Map<String, Object> result = new HashMap<>(2);
		result.put("result", JSONObject.toJSONString(dtoList));
		return this.success(result);
	}
	
	/**
	 * Converts each non-null element to a string and drops null elements, so a list of [1, null,
	 * "A"] gives ["1", "A"].
	 */
	private  List<String> getJSONListString(JSONArray array){
		List<String> items = new ArrayList<>(2);
		for (Object obj : array) {
			if(obj!=null){
				items.add(obj.toString());
			}
		}
		return items;
	}
	
	/**
	 * Success envelope: "success" is true and "data" holds the handler's result, which may be
	 * null.
	 */
	private Map<String, Object> success(Object data) {
		Map<String, Object> result=new HashMap<>(2);
		result.put("success",true);
		result.put("data", data);
		return result;
	}
	
	/**
	 * Failure envelope: "success" is false and "message" holds the text. There is no "data" key,
	 * so callers check "success" before reading either.
	 */
	private Map<String, Object> fail(String failMsg) {
		Map<String, Object> result=new HashMap<>(2);
		result.put("success",false);
		result.put("message", failMsg);
		return result;
	}
}
