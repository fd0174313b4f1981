/*
 * Starts a full data integration run for one model, scenario, year and period. execute has
 * validate read the parameters into instance fields and resolve the model and its configuration.
 * buildIntegrateEntity then fills in the model, members and currency, and setOrgAndScheme pairs
 * organizations with enabled schemes before the task is submitted. Organizations come either from
 * the single Entity parameter (LG-type models) or from all non-shared organizations, and any
 * archived or submitted one blocks the whole run with a KDBizException.
 */
package kd.fi.bcm.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.integrationnew.service.IntegrateDispatcher2;
import kd.fi.bcm.business.integrationnew.service.IntegrateEntity;
import kd.fi.bcm.business.integrationnew.util.IntegrationUtil;
import kd.fi.bcm.business.permission.cache.MembRangeItem;
import kd.fi.bcm.common.enums.HWModelTypeEnum;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;

/**
 * 全量集成数据
 */
public class BatchEntryIntegrationMsServiceImpl implements BatchEntryIntegrationMsService {

	/**
	 * Per-call state: validate sets these fields and the other private methods read them, so
	 * validate must run first within the same execute call.
	 */
	private DynamicObject model;
	private Long modelId;
	private String scenarioNum;
	private String yearNum;
	private String periodNum;
	private String entityNum;

	/**
	 * True when the configured model type equals HWModelTypeEnum.LG; it switches organization
	 * selection to the Entity parameter and limits pairs to schemes located at "PR".
	 */
	private boolean isLG;


	@Override
	public boolean execute(Map<String, Object> param) {
		validate(param);
		IntegrateEntity integrateEntity = new IntegrateEntity();
		buildIntegrateEntity(integrateEntity);
		setOrgAndScheme(integrateEntity);
		// Every validation problem has already thrown by this point, so true is returned once
		// submission does not throw.
		IntegrateDispatcher2.submitTask2(integrateEntity, true, true, null);
		return true;
	}

	private void buildIntegrateEntity(IntegrateEntity integrateEntity) {
		integrateEntity.setModel(modelId, model.getString("number"));

		// Scenario, year and period are each resolved by number within this model; a missing one
		// throws, naming both the member and the dimension.
		DynamicObject scenarioMember = getMember("Scenario", scenarioNum);
		integrateEntity.setScene(scenarioMember.getLong("id"), scenarioNum);

		DynamicObject yearMember = getMember("Year", yearNum);
		integrateEntity.setYear(yearMember.getLong("id"), yearNum);

		DynamicObject periodMember = getMember("Period", periodNum);
		integrateEntity.setPeriod(periodMember.getLong("id"), periodNum);

		QFilter filter = new QFilter("model", QCP.equals, modelId);
		filter.and("number", QCP.equals, "EC");
		// The currency is the member numbered "EC" in this model's currency tree.
		DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache("bcm_currencymembertree",
				"id,number", new QFilter[] {filter });
		integrateEntity.setCurrency(currency.getLong("id"), currency.getString("number"));
	}

	private void setOrgAndScheme(IntegrateEntity integrateEntity) {
		QFilter filter = new QFilter("model", QCP.equals, modelId);
		// Only assignments of enabled schemes whose target is numbered "NG" and whose source is
		// "MIDLIB" take part.
		filter.and(QFilter.of("scheme.enable = ?", true));
		filter.and(QFilter.of("scheme.istarg.number = ?","NG"));
		filter.and(QFilter.of("scheme.issrc.number = ?", "MIDLIB"));
		String selectProperties = "scheme,entity,property,propertyvalue,range";
		DynamicObject[] schemeAssignEntitys = BusinessDataServiceHelper.load("bcm_isschemeassignentity", selectProperties,
				new QFilter[] { filter });
		DynamicObjectCollection orgs;
		if (isLG) {
			QFilter orgFilter = new QFilter("model", QCP.equals, modelId);
			orgFilter.and("number", QCP.equals, entityNum);
			// storagetype is selected so the single named organization can be rejected below if it
			// uses shared storage.
			orgs = QueryServiceHelper.query("bcm_entitymembertree", "id,number,storagetype", new QFilter[] { orgFilter });
			if (orgs == null || orgs.size() == 0) {
				throw new KDBizException(String.format(ResManager.loadKDString("编码“%1$s”的组织不存在，请检查组织编码参数。", "BatchEntryIntegrationMsServiceImpl_4", "fi-bcm-mservice",  new Object[0]), entityNum));
			}
			if (orgs.get(0).getString("storagetype").equals(StorageTypeEnum.SHARE.index)) {
				throw new KDBizException(String.format(ResManager.loadKDString("编码“%1$s”的组织是共享存储类型，不支持集成。", "BatchEntryIntegrationMsServiceImpl_5", "fi-bcm-mservice",  new Object[0]), entityNum));
			}
		} else {
			// Without LG, every organization of the model except shared-storage ones is a
			// candidate; an empty set stops the run.
			QFilter orgFilter = new QFilter("model", QCP.equals, modelId);
			orgFilter.and("storagetype", QCP.not_equals, StorageTypeEnum.SHARE.index);
			orgs = QueryServiceHelper.query("bcm_entitymembertree", "id,number", new QFilter[] { orgFilter });
			if (orgs == null || orgs.size() == 0) {
				throw new KDBizException(ResManager.loadKDString("体系下没有非共享属性的组织，请先维护。", "BatchEntryIntegrationMsServiceImpl_6", "fi-bcm-mservice",  new Object[0]));
			}
		}

		// Every candidate must pass the merge control check; an organization with no control
		// record keeps empty statuses and passes.
		for (DynamicObject org : orgs) {
			String archiveStatus = "";
			String flowStatus = "";
			QFilter controlFilter = new QFilter("model", QCP.equals, modelId);
			controlFilter.and("org", QCP.equals, org.getString("id"));
			DynamicObject mergeControl = QueryServiceHelper.queryOne("bcm_mergecontrolentity",
					"archivestatus,flowstatus",
					new QFilter[] { controlFilter });
			if (mergeControl != null) {
				archiveStatus = mergeControl.getString("archivestatus");
				flowStatus = mergeControl.getString("flowstatus");
			}
			// D: archived
			if (archiveStatus.equals("D")) {
				throw new KDBizException(ResManager.loadKDString("智能合并下该组织的归档状态为“已归档”，不允许调度。", "BatchEntryIntegrationMsServiceImpl_8", "fi-bcm-mservice", new Object[0]));
			}
			// C: submitted
			if (flowStatus.equals("C")) {
				throw new KDBizException(ResManager.loadKDString("智能合并下该组织的流程状态为“已提交”，不允许调度", "BatchEntryIntegrationMsServiceImpl_9", "fi-bcm-mservice", new Object[0]));
			}
			if (flowStatus.equals("D")) {
				throw new KDBizException(ResManager.loadKDString("智能合并下该组织的流程状态为“已归档”，不允许调度", "BatchEntryIntegrationMsServiceImpl_10", "fi-bcm-mservice", new Object[0]));
			}
		}


		// Matched range members arrive by number and must become ids, while pairs need the number
		// back from the id, hence both directions.
		Map<String, Long> orgRangeId = new HashMap<>(16);
		Map<Long, String> orgRangeNum = new HashMap<>(16);

		orgs.forEach(orgItem -> {
			orgRangeId.put(orgItem.getString("number"), orgItem.getLong("id"));
			orgRangeNum.put(orgItem.getLong("id"), orgItem.getString("number"));
		});

		// Rows are scheme ids, columns are organization ids and cells hold the scheme object, so
		// each scheme–organization pair appears once.
		Table<Long, Long, DynamicObject> table = HashBasedTable.create();
		for (DynamicObject schemeAssign : schemeAssignEntitys) {
			// 取组织
			DynamicObject entity = schemeAssign.getDynamicObject("entity");
			long mId;
			String mnumber;
			boolean isCustom = false;
			// An assignment without an organization uses its custom property value as the range
			// root, and is skipped if that is empty too.
			if (entity == null) {
				isCustom = true;
				DynamicObject propertyvalue = schemeAssign.getDynamicObject("propertyvalue");
				if (ObjectUtils.isEmpty(propertyvalue)) {
					continue;
				}
				mId = propertyvalue.getLong("id");
				mnumber = propertyvalue.getString("number");
			} else {
				mId = entity.getLong("id");
				mnumber = entity.getString("number");
			}
			// The range item expands the root member by the assignment's range setting and calls
			// back once per member it covers.
			MembRangeItem rangeItem = new MembRangeItem("bcm_entitymembertree", mId, mnumber,
					RangeEnum.getRangeByVal(schemeAssign.getInt("range")), isCustom, modelId);
			rangeItem.matchItems(c -> {
				// A covered member that is not a candidate, e.g. a shared organization or one
				// other than the named Entity, adds nothing.
				if (orgRangeId.containsKey(c.number)) {
					DynamicObject scheme = schemeAssign.getDynamicObject("scheme");
					if (scheme != null) {
						Long schemeId = scheme.getLong("id");
						// When several assignments reach the same scheme and organization, the
						// first one seen is kept.
						if (!table.contains(schemeId, orgRangeId.get(c.number))) {
							table.put(schemeId, orgRangeId.get(c.number), scheme);
						}
					}
				}
			});
		}

		// 需要处理的集成组织-方案
		List<Long> schemeIds = new ArrayList<>(table.rowKeySet());
		// Scheme ids are checked against scenario, year and period, and the resulting list then
		// decides which table cells are dropped.
		IntegrationUtil.filterSchemeByScenarioAndDate(modelId, scenarioNum, periodNum, yearNum,
				schemeIds);
		table.cellSet().removeIf(tableCell -> !schemeIds.contains(tableCell.getRowKey()));
		// If no pair survives, the run stops instead of submitting an empty task.
		if (table.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("未找到可执行的集成方案。", "BatchEntryIntegrationMsServiceImpl_7", "fi-bcm-mservice",  new Object[0]));
		}
		for (Table.Cell<Long, Long, DynamicObject> cell : table.cellSet()) {
			Long orgId = cell.getColumnKey();
			Long schemeId = cell.getRowKey();
			DynamicObject scheme = cell.getValue();
			// For LG models only schemes whose location is "PR", ignoring case, are added; if none
			// qualify, no pair is added and no error is raised here.
			if (isLG) {
				String location = scheme.getString("location");
				if ("PR".equalsIgnoreCase(location)) {
					integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId),
							schemeId, cell.getValue().getString("number"));
				}
			} else {
				integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId), schemeId,
						cell.getValue().getString("number"));
			}
		}
	}

	/**
	 * Parameters are cast to String, so a non-string value fails with a ClassCastException before
	 * any lookup.
	 */
	private void validate(Map<String, Object> param) {
		scenarioNum = (String) param.get("Scenario");
		yearNum = (String) param.get("Year");
		periodNum = (String) param.get("Period");
		entityNum = (String) param.get("Entity");
		Object modelShowNum = param.get("model");
		// The model is matched on its shown number, not its internal number.
		QFilter modelFilter = new QFilter("shownumber", QCP.equals, modelShowNum);
		model = BusinessDataServiceHelper.loadSingleFromCache("bcm_model", "id,number",
				new QFilter[]{modelFilter});
		if (model == null) {
			throw new KDBizException(String.format(ResManager.loadKDString("编码“%1$s”的体系不存在，请检查体系编码参数。", "BatchEntryIntegrationMsServiceImpl_1", "fi-bcm-mservice",  new Object[0]), modelShowNum));
		}
		modelId = model.getLong("id");
		QFilter configFilter = new QFilter("model", QCP.equals, modelId);
		// The model must have a configuration record; without one the run stops with a message
		// pointing to the parameter settings.
		DynamicObject hwParam = BusinessDataServiceHelper.loadSingleFromCache("bcm_hwparam", new QFilter[]{configFilter});
		if (hwParam == null) {
			throw new KDBizException(
					String.format(ResManager.loadKDString("编码%1$s的体系未在“参数设置-示例企业参数设置”中配置，请前往配置后重试", "BatchEntryIntegrationMsServiceImpl_2", "fi-bcm-mservice",  new Object[0]), modelShowNum));
		}
		isLG = hwParam.getString("type").equals(HWModelTypeEnum.LG.getNumber());
		// LG models require the Entity parameter, since setOrgAndScheme looks up that one
		// organization by number.
		if(isLG && entityNum== null){
				throw new KDBizException(ResManager.loadKDString("缺少“Entity”组织编码参数", "BatchEntryIntegrationMsServiceImpl_11", "fi-bcm-mservice",  new Object[0]));
			}
	}

	/**
	 * Finds a member by number in the member tree that SysDimensionEnum gives for the dimension
	 * number, e.g. "Period" with the period's number, within the current model; a missing member
	 * throws.
	 */
	private DynamicObject getMember(String dimensionNum, String memberNum) {
		SysDimensionEnum dimension = SysDimensionEnum.getEnumByNumber(dimensionNum);
		QFilter filter = new QFilter("model", QCP.equals, modelId);
		filter.and("number", QCP.equals, memberNum);
		DynamicObject member = BusinessDataServiceHelper.loadSingleFromCache(dimension.getMemberTreemodel(),
				"id,number", new QFilter[] {filter });
		if (member == null) {
			throw new KDBizException(String.format(ResManager.loadKDString("成员编码“%1$s”不存在，请检查参数“%2$s”。", "BatchEntryIntegrationMsServiceImpl_3", "fi-bcm-mservice",  new Object[0]),memberNum, dimensionNum));
		}
		return member;
	}
}
