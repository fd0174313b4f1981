/*
 * Decides whether un-closing a ledger period must be refused because consolidation reports for
 * that organization are already completed or submitted, or their workflow is already submitted.
 * Entry points accept the period as a Date, a month string, or a parameter map; each loops over
 * the models whose CM018 parameter has checkreport enabled (getCM018s). For each model, the
 * general-ledger org is mapped to the model's entity number. The model is skipped if exemption
 * rows from getCM018Entitys cover that org. Otherwise the year, period and org member ids are
 * resolved, matching reports are queried and filtered by template check settings
 * (getTemplateWithCheckStatus), and McStatus workflow state is read. The boolean entry points
 * answer true on the first blocking model. The map entry point gets that answer from
 * audittedByModelWithPeriod, which throws KDBizException, and turns it into status and msg
 * entries.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.epbs.business.paramsetting.enums.PsDataTypeEnum;
import kd.epm.epbs.business.paramsetting.util.ParamSettingUtils;
import kd.fi.bcm.business.allinone.model.McStatus;
import kd.fi.bcm.business.serviceHelper.QueryMemberDetailsHelper;
import kd.fi.bcm.business.serviceHelper.ReportServiceHelper;
import kd.fi.bcm.business.serviceHelper.ReportToVoucherServiceHelper;
import kd.fi.bcm.business.serviceHelper.ScenePeriodServiceHelper;
import kd.fi.bcm.business.serviceHelper.TreeStructureServiceHelper;
import kd.fi.bcm.business.util.DimMemberSortUtil;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DetailTypeEnum;
import kd.fi.bcm.common.enums.DimEntityNumEnum;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.ReportStatusEnum;
import kd.fi.bcm.common.enums.config.ProcessSelectionEnum;
import kd.fi.bcm.common.json.JSONObjectUtil;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.spread.common.util.StringUtil;
import kd.fi.bcm.spread.util.DataCollectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * @description 底稿反结账校验交验报表收集实现
 */
public class ReportToVoucherMsServiceImpl implements ReportToVoucherMsService {

    /**
     * Single static logger shared by every method. Each step logs a message with the same
     * reverse-closing prefix, so one call can be traced through the model loop.
     */
    protected static WatchLogger logger = BcmLogFactory.getWatchLogInstance(true, ReportToVoucherMsServiceImpl.class);

    @Override
    public String execute(String json) {
        // Passes the JSON string unchanged to ReportToVoucherServiceHelper.query and returns its
        // result; no other method in this class takes part in this path.
        return ReportToVoucherServiceHelper.query(json);
    }

    /**
     * @param org 组织编码
     * @param book 账簿编码
     * @param year 会计年
     * @param period 会计期间 ,支持Date和编码两种类型
     * @return true 表示存在已上报报表或已提交流程，不允许反结账
     * @description 底稿反结账校验交验报表收集实现
     */
    @Override
    public boolean isAuditted(final String org, final String book, final String year, final Object period) {
        logger.info("反结账 -- 入参org:" + org + " book：" + book +  " year：" + year + " period：" + period);
        try {
            // Dispatches on the runtime type of period. A Date goes to the overload that derives
            // the month from the date and checks every period up to today. A String goes to the
            // overload that checks exactly one month code. Any other type, including null, reaches
            // the final return false.
            if (period instanceof Date) {
                return this.isAuditted(org, book, year, (Date) period);
            } else if (period instanceof String) {
                return this.isAuditted(org, book, year, String.valueOf(period));
            }
        }catch (Exception e){
            // Any exception from either overload is logged with its toString in place of %s and
            // swallowed, and false is returned. That is the same answer as "no blocking report
            // found".
            String msg = ResManager.loadKDString("系统异常，不校验 %s。",
                    "ReportToVoucherMsServiceImpl_6", "fi-bcm-mservice");
            logger.info(String.format(msg,e));
            return false;
        }
        return false;
    }

    @Override
    public Map<String, Object> isAuditted(Map<String, Object> param) {
        // status false means un-closing is allowed. Every blocking or failing path sets status
        // true and adds a msg entry, so the map holds at most these two keys.
        Map<String, Object> result = new HashMap<>(2);
        result.put("status", false);
        String org = null;
        String year = null;
        String period = null;
        Date date = null;
        try {
            // A value of another type makes the cast throw ClassCastException; a missing key only
            // yields null. A bad type is reported as blocked with the exception text. The
            // Object-based overload, by contrast, answers false on failure.
            org =  (String) param.get("org");
            year =  (String) param.get("year");
            period =  (String) param.get("period");
            date = (Date) param.get("date");
        }catch (Exception e){
            String msg = ResManager.loadKDString("参数类型异常，不能反结账 %s。",
                    "ReportToVoucherMsServiceImpl_4", "fi-bcm-mservice");
            result.put("status", true);
            result.put("msg",String.format(msg,e));
            return result;
        }
        //存在检查关闭组织的交验方案
        Map<Long, List<DynamicObject>> excludeOrgsByModel = getCM018Entitys();
        // Holds only models whose CM018 parameter has checkreport true. If it is empty, no model
        // requires the check and the initial status false is returned.
        Map<Long, Pair<Boolean, String>> cm018s = getCM018s();
        if (MapUtils.isEmpty(cm018s)) {
            return result;
        }

        // Keyed by the exemption row id (read as dentity.id in containOrg). The value pair holds
        // the fiscal-year ids (p1) and period ids (p2) that narrow that row's exemption.
        Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods = ReportServiceHelper.collectEntity2YearPeriods(excludeOrgsByModel);

        // Models are visited in HashMap order. The first model whose check throws ends the loop
        // and returns blocked; later models are not examined.
        for (final Map.Entry<Long, Pair<Boolean, String>> entry : cm018s.entrySet()) {
            try {
                Long modelId = entry.getKey();
                // org is the ledger's organization number; this maps it to the model's Entity
                // member number. When no mapping exists, the original number is used unchanged.
                Map<String, String> dimMemMapByNum = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(org), "Entity");
                String orgRef = dimMemMapByNum.get(org);
                if (StringUtils.isEmpty(orgRef)) {
                    orgRef = org;
                }
                Long periodDimId = MemberReader.getDimensionIdByNum(modelId, "Period");
                // Looks in bcm_membermapentity for the model period member mapped to the incoming
                // period value (asstmember) on this model's Period dimension.
                QFilter qFilter = new QFilter("model", "=", modelId).and("bcmdim", "=", periodDimId).and("asstmember", "=", period);
                DynamicObjectCollection memberDims = QueryServiceHelper.query("bcm_membermapentity","bcmmember", qFilter.toArray());
                // 每个体系单独换算期间编码
                String modelPeriod;
                if(!memberDims.isEmpty()){
                    // Each model may map the same ledger period to a different member, so the
                    // mapped bcmmember number is used exactly as stored.
                    modelPeriod = memberDims.get(0).getString("bcmmember");
                }else if(period.length()==1){
                    // Without a mapping, the number is built by convention with zero padding: "3"
                    // becomes "M_M03". A two-character value is used as is, so "12" becomes
                    // "M_M12".
                    modelPeriod = "M_M0"+period;
                }else {
                    modelPeriod = "M_M"+period;
                }
                // Returns normally when this model allows un-closing. When a report or workflow
                // blocks, it throws KDBizException carrying a user message. The pair's p2 is the
                // raw parameter JSON that supplies processselection. The exemption list may be
                // null for models without CM018 rows.
                audittedByModelWithPeriod(modelId,orgRef, year, date, modelPeriod, entry.getValue().p2,excludeOrgsByModel.get(entry.getKey()),entity2YearPeriods);
            }catch (Exception e){
                result.put("status", true);
                // A KDBizException already carries the localized user message, so that message is
                // passed through. Any other exception is wrapped in the generic system-error text.
                // Either way the error is logged and status is true.
                if (e instanceof KDBizException){
                    result.put("msg", e.getMessage());
                }else {
                    final String msg = ResManager.loadKDString("系统异常，不能反结账 %s。",
                            "ReportToVoucherMsServiceImpl_5", "fi-bcm-mservice");
                    result.put("msg", String.format(msg,e));
                }
                logger.error(e);
                return result;
            }
        }
        return result;
    }


    /**
     * @param org 组织编码
     * @param book 账簿编码
     * @param year 会计年
     * @param period 会计期间
     * @return 各组织是否不允许反结账
     * @description 底稿反结账校验交验报表收集实现
     */
    @Override
    public Map<String, Boolean> isAudittedBatch(final List<String> org, final String book, final String year, final Object period) {
        // Same type dispatch as the single-org check, applied to every org. A period that is
        // neither a Date nor a String yields null rather than an empty map.
        if (period instanceof Date) {
            return this.isAudittedBatch(org, book, year, (Date) period);
        } else if (period instanceof String) {
            return this.isAudittedBatch(org, book, year, String.valueOf(period));
        }
        return null;
    }

    /**
     * @param org 组织编码
     * @param bookType 账簿
     * @param year 会计年
     * @param period 会计期间
     * @return true 表示不允许反结账
     * @description 底稿反结账校验交验报表实现，会计期间为 String 类型月份
     */
    private boolean isAuditted(final String org, final String bookType, final String year, String period) {
        //存在检查关闭组织的交验方案
        Map<Long, List<DynamicObject>> cm018Entitys = getCM018Entitys();
        // Logged so the exemption configuration in force for this call can be read from the log.
        logger.info("反结账 -- CM018配置过无需交验组织的体系集合:" + cm018Entitys);
        Map<Long, Pair<Boolean, String>> cm018s = getCM018s();
        logger.info("反结账 -- CMO18是否开启校验的体系集合:" + cm018s);
        // With no enabled model there is nothing to check, so un-closing is allowed.
        if (cm018s == null || cm018s.size() <= 0) {
            return false;
        }

        // Built once before the model loop, because the exemption rows do not change between
        // models.
        Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods = ReportServiceHelper.collectEntity2YearPeriods(cm018Entitys);

        for (final Map.Entry<Long, Pair<Boolean, String>> entry : cm018s.entrySet()) {
            final Long modelId = entry.getKey();
            logger.info("反结账 -- 体系:" + modelId);
            Map<String, String> dimMemMapByNum = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(org), "Entity");
            String orgRef = dimMemMapByNum.get(org);
            if (StringUtils.isEmpty(orgRef)) {
                orgRef = org;
            }

            // processselection decides which report statuses count. The REPORTCOMMIT value means
            // only committed reports block; any other value means completed or committed reports
            // block. If the JSON cannot be parsed, "1" is used.
            JSONObject json = JSONObjectUtil.parseObjectOrder(entry.getValue().p2);
            String processSelection = json == null ? "1" : (String)json.get("processselection");

            // Null when the model has no exemption rows; the containOrg check is then skipped for
            // this model.
            List<DynamicObject> dyc_CM018 = cm018Entitys.get(modelId);
            // 匹配期间编码
            if(!StringUtils.isEmpty(period) && (period.length()==1)){
                // Pads a single-digit month so that "3" becomes "03" and the code below becomes
                // "M_M03". The parameter itself is reassigned, but a padded value has length two,
                // so later iterations leave it unchanged.
                period = "0"+period;
            }
            // getIdByNameAndModel returns 0 when the model has no such member, for example no
            // "FY2024". A 0 is tested below before any report query.
            long yearId = getIdByNameAndModel(modelId, "FY" + year, "bcm_fymembertree");
            logger.info("反结账 -- 财年:" + yearId);
            long periodId = getIdByNameAndModel(modelId, "M_M" + period, "bcm_periodmembertree");
            logger.info("反结账 -- 期间:" + periodId);
            // The exemption test uses the mapped org number and runs before the org id lookup. An
            // exempt org skips this model without querying reports or workflow.
            if ((dyc_CM018 != null && containOrg(orgRef, entity2YearPeriods, modelId, dyc_CM018, yearId, periodId))) {
                continue;
            }
            long orgId = getIdByNameAndModel(modelId, orgRef, "bcm_entitymembertree");
            logger.info("反结账 -- 组织:" + orgId);
            // If the org, year or period member is missing in this model, no matching report can
            // exist there, so the model is skipped rather than treated as blocking.
            if (orgId == 0L || yearId == 0L || periodId == 0L) {
                continue;
            }
            // The scenario is always the "MRpt" member. When it is absent, the id is 0: the report
            // query then filters on scene 0 and the workflow check below is skipped.
            long scenarioId = getIdByNameAndModel(modelId, "MRpt", "bcm_scenemembertree");
            logger.info("反结账 -- 情景ID:" + scenarioId);
            // Matches exactly this org, year and period; later periods are not checked, unlike the
            // Date overload. The status filter follows processSelection.
            DynamicObjectCollection dynamicObjects = getReportWithCheckreportstatus(orgId, yearId, periodId, scenarioId, processSelection);
            logger.info("反结账 -- 查询已上报报表:" + dynamicObjects);
            if(dynamicObjects != null && dynamicObjects.size() >0){
                List<DynamicObject> reportList = new ArrayList<>(10);
                // Found reports block only when their template has check-status enabled and the
                // org is outside that template's uncheck ranges. The report list is filled by the
                // call but only its boolean result is used here.
                boolean hasAudittedReport = getTemplateWithCheckStatus(dynamicObjects, modelId, orgRef, reportList);
                if (hasAudittedReport) {
                    // The first blocking model ends the whole check with true; models later in the
                    // map are not examined.
                    return true;
                }
            }
            if (scenarioId != 0L) {
                // Workflow state is keyed by the entity's base member id, which
                // TreeStructureServiceHelper derives from the org member id. A submitted flow for
                // this scenario, year and period blocks.
                long entityBaseMemberId = TreeStructureServiceHelper.getEntityBaseMemberId(orgId);
                McStatus mcStatus = McStatus.getMcStatus(modelId, entityBaseMemberId, scenarioId, yearId, periodId);
                logger.info("反结账 -- 查询流程:" + mcStatus);
                if (mcStatus.getFlow().isSubmit()) {
                    logger.info("反结账 -- 流程已提交不允许反结账:" + mcStatus);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断该组织是否在可以无需交验的范围之内,能的话,不需要交验,直接反结账
     */
    private static boolean containOrg(String org, Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods, Long modelId, List<DynamicObject> dyc_CM018, long yearId, long periodId) {
        // Stays false until a row matches. The loop breaks as soon as one row sets it true, so a
        // later row can never reset a match.
        boolean containOrg = false;

        for (DynamicObject p : dyc_CM018) {
            // A new set for each row, so each exemption row is tested on its own range.
            Set<String> allEntityIdSet = new HashSet<>(16);
            // Expanding a range needs the root id, the root number and the range value. A row
            // missing any of them is ignored instead of failing in parseLong or parseInt.
            if (StringUtil.isEmptyString(p.getString("dentity.oid")) ||
                    StringUtil.isEmptyString(p.getString("dentity.num")) ||
                    StringUtil.isEmptyString(p.getString("dentity.rangevalue"))) {
                continue;
            }

            // Expands the row's range (rangevalue, rooted at dentity.oid/dentity.num) into the
            // entity member numbers it covers in this model. The comparison below is by number, so
            // org must already be the model-mapped number.
            Set<String> entitySet = QueryMemberDetailsHelper.queryMemberNumbersByRange("bcm_entitymembertree",
                    LongUtil.toLong(p.getString("dentity.oid")),
                    p.getString("dentity.num"),
                    Integer.parseInt(p.getString("dentity.rangevalue")),
                    String.valueOf(modelId),
                    DetailTypeEnum.MEMBERPERM);
            allEntityIdSet.addAll(entitySet);
            //组织包含校验范围内的组织,并且年份也包含在内,该组织的反结账不需要校验底稿
            if (allEntityIdSet.contains(org)) {
                // If a row has no year/period restriction, the else branch exempts the org for
                // every year and period.
                if (entity2YearPeriods.get(p.getLong("dentity.id")) != null) {
                    Pair<List<Long>, List<Long>> yearPeriods = entity2YearPeriods.get(p.getLong("dentity.id"));
                    // 判断当前组织是否指定财年范围内,是的话,不校验底稿
                    if (CollectionUtils.isNotEmpty(yearPeriods.p1) && !containOrg) {
                        // With a year list present, the year test alone decides here: exempt only
                        // if yearId is in the list.
                        containOrg = yearPeriods.p1.contains(yearId);
                    }
                    // 判断当前组织是否指定期间范围内,是的话,不校验底稿
                    if (CollectionUtils.isNotEmpty(yearPeriods.p2) && (CollectionUtils.isEmpty(yearPeriods.p1) || containOrg)) {
                        // The period list is consulted when no year list exists or the year
                        // already matched, and it then decides alone. Example: years [FY2023],
                        // periods [M_M12]. For 2023/M_M11 the year test sets true and the period
                        // test resets it to false. For 2024 the year test gives false and the
                        // period test is skipped.
                        containOrg = yearPeriods.p2.contains(periodId);
                    }

                    if (CollectionUtils.isEmpty(yearPeriods.p1) && CollectionUtils.isEmpty(yearPeriods.p2)) {
                        // Both lists empty behaves like an unrestricted row: the org is exempt.
                        containOrg = true;
                    }
                } else {
                    containOrg = true;
                }

                // A row that covered the org but failed its year/period test leaves the result
                // false, and the loop goes on to the next row.
                if (containOrg) {
                    logger.info("反结账 -- 传过来的组织在无需校验组织集合里:" + org);
                    break;
                }
            }
        }
        return containOrg;
    }

    /**
     * @param modelId 体系ID
     * @param org 组织编码
     * @param year 会计年
     * @param periodDate 结账日期
     * @param period 会计期间编码
     * @return false 表示允许反结账，不允许时抛出异常
     * @description 底稿反结账校验交验报表实现
     */
    private boolean audittedByModelWithPeriod(Long modelId,String org, String year,  Date periodDate, String period,
                                        String jsonStr, List<DynamicObject> excludOrgs, Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods) {
        // Same processselection lookup as the String overload; "1" applies when the JSON cannot be
        // parsed.
        JSONObject json = JSONObjectUtil.parseObjectOrder(jsonStr);
        String processSelection = json == null ? "1" : (String)json.get("processselection");
        logger.info("反结账 -- 体系:" + modelId);

        // period here is already a full model member number (mapped, or built as "M_M03"), so it
        // is used without any prefix.
        long yearId = getIdByNameAndModel(modelId, "FY" + year , "bcm_fymembertree");
        long periodId = getIdByNameAndModel(modelId, period, "bcm_periodmembertree");
        // An exempt org returns false, meaning allowed, before any report or workflow lookup.
        if (excludOrgs != null && containOrg(org, entity2YearPeriods, modelId, excludOrgs, yearId, periodId)) {
            return false;
        }

        // fyColl holds every fiscal-year member of the model. periodColl holds the MRpt scenario's
        // periods ordered by expmonth and expday. Both are null when empty, which the next test
        // treats as nothing to check.
        DynamicObjectCollection fyColl = getFYIdCollection(modelId);
        DynamicObjectCollection periodColl = getPeriodIdCollection(modelId);
        long orgId = getIdByNameAndModel(modelId, org, "bcm_entitymembertree");
        if (orgId == 0L ||  fyColl == null || CollectionUtils.isEmpty(fyColl) || periodColl == null ||CollectionUtils.isEmpty(periodColl) ) {
            logger.info("反结账 -- 组织/财年集合/期间集合为空");
            return false;
        }
        long scenarioId = getIdByNameAndModel(modelId, "MRpt", "bcm_scenemembertree");
        logger.info("反结账 -- 情景:" + scenarioId);
        // Unlike the String overload, this query covers a span: from the checked period through
        // today, possibly across several fiscal years (see getFYAndPeriodFilter).
        DynamicObjectCollection dynamicObjects = getReportWithCheckreportstatus(orgId, fyColl, periodColl, year, periodDate, scenarioId, processSelection,period,modelId);
        logger.info("反结账 -- 查询已上报报表:" + dynamicObjects);
        String msg = "";
        if(dynamicObjects != null && dynamicObjects.size() >0){
            List<DynamicObject> reportList = new ArrayList<>(10);
            // reportList receives the reports of the first blocking template only, and they are
            // listed in the message.
            boolean hasAudittedReport = getTemplateWithCheckStatus(dynamicObjects, modelId, org, reportList);
            if (hasAudittedReport) {
                String modelNum = MemberReader.findModelNumberById(modelId);
                StringBuilder sb = new StringBuilder();
                // The message lists the model number, then one
                // "scene_year_period_currency_org_template" item per report, each ending with ";".
                sb.append(modelNum).append("_");
                for (DynamicObject report : reportList) {
                    String scene = report.getString("scene.number");
                    String yearnum = report.getString("fyear.number");
                    String periodNum = report.getString("period.number");
                    String currency = report.getString("currency.number");
                    String join = String.join("_", scene, yearnum, periodNum, currency, org,report.getString("template.number"));
                    sb.append(join).append(";");
                }
                // The wording follows processSelection: report-commit mode says a submitted report
                // exists; any other mode says a completed report exists.
                if(processSelection.equalsIgnoreCase(ProcessSelectionEnum.REPORTCOMMIT.getValue())){
                    msg = ResManager.loadKDString("存在已上报报表“%s”，不能反结账。",
                            "ReportToVoucherMsServiceImpl_1", "fi-bcm-mservice");
                }else{
                    msg = ResManager.loadKDString("存在编制完成报表“%s”，不能反结账。",
                            "ReportToVoucherMsServiceImpl_2", "fi-bcm-mservice");
                }
                msg = String.format(msg,sb);
                // Thrown instead of returned. isAuditted(Map) catches it and turns it into status
                // true with this message.
                throw new KDBizException(msg);
            }
        }

        if (scenarioId != 0L) {
            long entityBaseMemberId = TreeStructureServiceHelper.getEntityBaseMemberId(orgId);
            // Recomputes the same year/period pairs used for the report query. null means nothing
            // to check (for example, a year later than today), so the model allows un-closing.
            List<Pair<Long, List<Long>>> fyAndPeriodIds = getFYAndPeriodFilter(fyColl,periodColl, year,periodDate,period,modelId);
            if(fyAndPeriodIds == null){
                return Boolean.FALSE;
            }
            for (Pair<Long, List<Long>> fyAndPeriods : fyAndPeriodIds) {

                List<Long> fyIds = Collections.singletonList(fyAndPeriods.p1);
                // One batch call per fiscal year, covering that year's period ids, for the single
                // base member and scenario.
                Map<String, McStatus> mcStatusMap = McStatus.batchGetMcStatus4Periods(modelId, Sets.newHashSet(entityBaseMemberId), Sets.newHashSet(scenarioId), fyIds, fyAndPeriods.p2);
                logger.info("反结账 -- 查询流程:" + mcStatusMap);
                for(Map.Entry<String, McStatus> mcStatus : mcStatusMap.entrySet()){
                    if(mcStatus.getValue().getFlow().isSubmit()){
                        String key = mcStatus.getKey();
                        String[] split = key.split("_");
                        // The placeholders expect model, scenario, year, period and org numbers,
                        // in that order.
                        msg = ResManager.loadKDString("%1s %2s %3s %4s %5s 流程已提交不允许反结账，不能反结账。",
                                "ReportToVoucherMsServiceImpl_3", "fi-bcm-mservice");
                        // The key is split on "_". Only a four-part key is read as scenario, year
                        // and period ids in its first three parts; for any other shape the message
                        // is thrown without the numbers filled in.
                        if(split.length == 4){
                            String modelNum = MemberReader.findModelNumberById(modelId);
                            String scenaNum = MemberReader.findScenaMemberById(modelId, LongUtil.toLong(split[0])).getNumber() ;
                            String yearNum = MemberReader.findFyMemberById(modelId,LongUtil.toLong(split[1])).getNumber();
                            String periodNum = MemberReader.findPeriodMemberById(modelId,LongUtil.toLong(split[2])).getNumber();
                            msg = String.format(msg, modelNum,scenaNum,yearNum,periodNum,org);
                        }
                        throw new KDBizException(msg);
                    }
                }
            }
        }
        logger.info("反结账 -- 不存在上报报表与提交流程允许反结账");
        return false;
    }

    private static Set<String> getExcludOrgNums(Long modelId, List<DynamicObject> excludOrgs) {
        Set<String> allEntityIdSet = new HashSet<>(excludOrgs.size());
        excludOrgs.forEach(p -> {
            Set<String> entitySet = QueryMemberDetailsHelper.queryMemberNumbersByRange("bcm_entitymembertree",
                    LongUtil.toLong(p.getString("dentity.oid")),
                    p.getString("dentity.num"),
                    Integer.parseInt(p.getString("dentity.rangevalue")),
                    String.valueOf(modelId),
                    DetailTypeEnum.MEMBERPERM);
            allEntityIdSet.addAll(entitySet);
        });
        return allEntityIdSet;
    }

    /**
     * @param org 组织编码
     * @param year 会计年
     * @param period 会计期间
     * @return true 表示不允许反结账
     * @description 底稿反结账校验交验报表实现
     */
    private boolean isAuditted(final String org, final String bookType, final String year, final Date period) {
        //存在检查关闭组织的交验方案
        Map<Long, List<DynamicObject>> cm018Entitys = getCM018Entitys();
        logger.info("反结账 -- CM018配置过无需交验组织的体系集合:" + cm018Entitys);
        Map<Long, Pair<Boolean, String>> cm018s = getCM018s();
        logger.info("反结账 -- CMO18是否开启校验的体系集合:" + cm018s);
        // Returns the same false as the String overload when no model has the check enabled.
        if (MapUtils.isEmpty(cm018s)) {
            return Boolean.FALSE;
        }
        // Built once before the loop; the exemption rows are the same for every model.
        Map<Long, Pair<List<Long>, List<Long>>> entity2YearPeriods = ReportServiceHelper.collectEntity2YearPeriods(cm018Entitys);
        // 匹配期间编码
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(period);
        // Calendar.MONTH is zero-based, so a date in March gives 2 + 1 = 3. The padded result "03"
        // forms the member code "M_M03".
        int month = calendar.get(Calendar.MONTH)+1;
        String monthStr = String.valueOf(month);
        // The month string is never empty, so only the one-digit case changes it. It is computed
        // once because the date is the same for every model.
        if(!StringUtils.isEmpty(monthStr)&&(monthStr.length()==1)) {
            monthStr = "0"+monthStr;
        }

        for (final Map.Entry<Long, Pair<Boolean, String>> entry : cm018s.entrySet()) {
            final Long modelId = entry.getKey();
            JSONObject json = JSONObjectUtil.parseObjectOrder(entry.getValue().p2);
            String processSelection = json == null ? "1" : (String)json.get("processselection");
            logger.info("反结账 -- 体系:" + modelId);
            List<DynamicObject> dyc_CM018 = cm018Entitys.get(modelId);
            Map<String, String> dimMemMapByNum = DataCollectUtils.getGlMemMapByNum(modelId, Collections.singletonList(org), "Entity");
            String orgRef = dimMemMapByNum.get(org);
            if (StringUtils.isEmpty(orgRef)) {
                orgRef = org;
            }
            // Resolves the year and month members through MemberReader by model number; the String
            // overload resolves them with direct queries instead.
            String cube = MemberReader.findModelNumberById(modelId);
            IDNumberTreeNode fy = MemberReader.findFyMemberByNum(cube, "FY" + year);
            IDNumberTreeNode monthNode = MemberReader.findPeriodMemberByNum(cube, "M_M" + monthStr);
            Long periodId = monthNode.getId();
            Long yearId = fy.getId();
            // The exemption test uses these ids and runs before the report lookup, so an exempt
            // org skips the model entirely.
            if ((dyc_CM018 != null && containOrg(orgRef, entity2YearPeriods, modelId, dyc_CM018, yearId, periodId))) {
                continue;
            }

            // Reloaded per model, because fiscal years and scenario periods belong to each model.
            DynamicObjectCollection fyColl = getFYIdCollection(modelId);
            logger.info("反结账 -- 财年集合:" + fyColl);
            DynamicObjectCollection periodColl = getPeriodIdCollection(modelId);
            logger.info("反结账 -- 期间集合:" + periodColl);
            long orgId = getIdByNameAndModel(modelId, orgRef, "bcm_entitymembertree");
            logger.info("反结账 -- 组织:" + orgId);
            // A missing org member or empty year/period sets skip this model rather than block.
            if (orgId == 0L||  fyColl == null || CollectionUtils.isEmpty(fyColl) || periodColl == null ||CollectionUtils.isEmpty(periodColl) ) {
                continue;
            }
            long scenarioId = getIdByNameAndModel(modelId, "MRpt", "bcm_scenemembertree");
            logger.info("反结账 -- 情景:" + scenarioId);
            // Checks from the closing date's period through today. The month code computed above
            // is used only for the exemption test.
            DynamicObjectCollection dynamicObjects = getReportWithCheckreportstatus(orgId, fyColl, periodColl, year, period, scenarioId, processSelection);
            logger.info("反结账 -- 查询已上报报表:" + dynamicObjects);
            if(dynamicObjects != null && dynamicObjects.size() >0){
                List<DynamicObject> reportList = new ArrayList<>(10);
                boolean hasAudittedReport = getTemplateWithCheckStatus(dynamicObjects, modelId, orgRef, reportList);
                if (hasAudittedReport) {
                    // The first blocking model ends the whole check with true.
                    return Boolean.TRUE;
                }
            }
            if (scenarioId != 0L) {
                long entityBaseMemberId = TreeStructureServiceHelper.getEntityBaseMemberId(orgId);
                // The date-only variant builds its window from expmonth/expday, not from a period
                // number.
                List<Pair<Long, List<Long>>> fyAndPeriodIds = getFYAndPeriodFilter(fyColl,periodColl, year,period);
                if(fyAndPeriodIds == null){
                    // null returns false for the whole call at once, so models later in the loop
                    // are not examined.
                    return Boolean.FALSE;
                }
                for (Pair<Long, List<Long>> fyAndPeriods : fyAndPeriodIds) {
                    List<Long> fyIds = Collections.singletonList(fyAndPeriods.p1);
                    Map<String, McStatus> mcStatusMap = McStatus.batchGetMcStatus4Periods(modelId, Sets.newHashSet(entityBaseMemberId), Sets.newHashSet(scenarioId), fyIds, fyAndPeriods.p2);
                    logger.info("反结账 -- 查询流程:" + mcStatusMap);
                    for(Map.Entry<String, McStatus> mcStatus : mcStatusMap.entrySet()){
                        // Any submitted flow among the checked year/period pairs blocks
                        // un-closing.
                        if(mcStatus.getValue().getFlow().isSubmit()){
                            logger.info("反结账 -- 流程已提交不允许反结账:" + mcStatus);
                            return Boolean.TRUE;
                        }
                    }
                }

            }
        }
        logger.info("反结账 -- 不存在上报报表与提交流程允许反结账");
        return Boolean.FALSE;
    }

    /**
     * @param modelId 体系编码
     * @return 体系的会计期间集合
     * @description 根据体系编码获取体系下的会计期间
     */
    private static DynamicObjectCollection getPeriodIdCollection(long modelId) {
        // Collects the period ids the MRpt scenario uses, flattening every list in the returned
        // map into one list.
        Map<String, List<Long>> scenePeriodByModel = ScenePeriodServiceHelper.getScenePeriodByModel(modelId,
                Collections.singletonList("MRpt"));
        List<Long> periodIds = scenePeriodByModel.values().stream().flatMap(Collection::stream)
                .collect(Collectors.toList());
        QFilter qf = new QFilter("id", "in", periodIds);
        // Ordered by expmonth then expday. The number field is what getFYAndPeriodFilter matches
        // and sorts on, and expmonth/expday must hold integer text for its parseInt filters.
        DynamicObjectCollection query = QueryServiceHelper.query("bcm_periodmembertree", "id,number, expmonth, expday",
                qf.toArray(), "expmonth,expday");
        if (query != null && query.size() > 0) {
            return query;
        }
        // Returns null rather than an empty collection; callers test for null or empty before use.
        return null;
    }

    /**
     * @param modelId 体系编码
     * @return 体系的会计年集合
     * @description 根据体系编码获取体系下的会计年
     */
    private static DynamicObjectCollection getFYIdCollection(long modelId) {
        // All fiscal-year members of the model, unfiltered. Their numbers, such as "FY2024", are
        // later parsed after the "FY" prefix.
        QFilter qf = new QFilter("model", "=", modelId);
        DynamicObjectCollection query = QueryServiceHelper.query("bcm_fymembertree", "id, number",
                qf.toArray());
        if (query != null && query.size() > 0) {
            return query;
        }
        return null;

    }

    /**
     * 根据模型ID和反结账日期,获得期间大于反结账期间的期间ID
     */
    private static List<Long> getPeriodIds(long modelId, Date period) {
        List<Long> effectPeriodIds = Lists.newArrayList();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(period);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        final Map<String, List<Long>> scenePeriodByModel = ScenePeriodServiceHelper.getScenePeriodByModel(modelId,
                Collections.singletonList("MRpt"));
        List<Long> periodIds = scenePeriodByModel.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        // 模型和期间表过滤,得到当前会计年的所有期间
        QFilter qf = new QFilter("id", "in", periodIds);
        DynamicObjectCollection query = QueryServiceHelper.query("bcm_periodmembertree", "id, expmonth, expday",
                qf.toArray(), "expmonth,expday");
        if (query != null && query.size() > 0) {
            effectPeriodIds = query.stream()
                    .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month)
                    .filter(dynamicObject -> checkPeriodByCurrent(month, day, dynamicObject))
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());
        }
        return effectPeriodIds;
    }

    /**
     * 根据模型ID和交验报表年份,得到不小于交验年份且不大于当前年份的所有会计年ID
     */
    private static List<Long> getFYIds(long modelId, String year) {
        List<Long> effectFYIds = Lists.newArrayList();
        int currentYear = LocalDate.now().getYear();
        Integer yearInt = Integer.valueOf(year);

        QFilter qf = new QFilter("model", "=", modelId);
        DynamicObjectCollection query = QueryServiceHelper.query("bcm_fymembertree", "id, number", qf.toArray());
        if (query != null && query.size() > 0) {
            effectFYIds = query.stream()
                    .filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
                    .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2)) >= yearInt && Integer.parseInt(dynamicObject.getString("number").substring(2)) <= currentYear)
                    .sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());
        }
        return effectFYIds;
    }

    /**
     * @param modelId 体系编码
     * @param number 成员编码 FY2020
     * @param entityName 表名
     * @return 对应成员编码的id
     * @description 根据体系编码，成员编码，表名获取对应成员的id
     */
    private static long getIdByNameAndModel(final long modelId, final String number, final String entityName) {
        // Matches the member number exactly within the given model.
        QFilter qf = new QFilter("number", "=", number);
        qf.and("model", "=", modelId);
        if (entityName.equals("bcm_entitymembertree")) {
            // For entity members, the query also requires storagetype "2", so only rows with that
            // value can supply an id.
            qf.and("storagetype", "=", "2");
        }
        final DynamicObject dynamicObject = QueryServiceHelper.queryOne(entityName, "id", qf.toArray());
        if (dynamicObject == null) {
            // 0L stands for "not found"; every caller tests the result against 0L.
            return 0L;
        }
        return dynamicObject.getLong("id");
    }

    /**
     * 交验时，查询报表
     */
    private DynamicObjectCollection getReportWithCheckreportstatus(final long org, final long year, final long period, final long scenarioId,final String processSelection) {
        // Exact match on one org, year, period and scenario.
        QFilter filter = new QFilter("entity", "=", org);
        filter.and("fyear", "=", year);
        filter.and("period", "=", period);
        // In REPORTCOMMIT mode only COMMIT status counts; in any other mode COMPLETE and COMMIT
        // both count.
        if(processSelection.equalsIgnoreCase(ProcessSelectionEnum.REPORTCOMMIT.getValue())){
            filter.and("reportstatus", "=", ReportStatusEnum.COMMIT.status());
        }else{
            filter.and("reportstatus", "in", new String[]{ReportStatusEnum.COMPLETE.status(),ReportStatusEnum.COMMIT.status()});
        }
        filter.and("scene", "=", scenarioId);

        // Returns the template id and the template, period, year, scene and currency numbers that
        // getTemplateWithCheckStatus and the block message read.
        return QueryServiceHelper.query("ReportToVoucherMsServiceImpl", "bcm_reportentity",
                "template,template.number, period.number, fyear.number,scene.number,currency.number", new QFilter[]{filter}, null);
    }

    private static DynamicObjectCollection getReportWithCheckreportstatus(final long org, final DynamicObjectCollection yearIds, final DynamicObjectCollection periodIds,
                                                                          final String year, final Date  periodDate, final long scenarioId,final String processSelection,String period,Long modelId) {
        // Uses the period number to find the starting point in the model's period order, with the
        // date as a fallback.
        List<Pair<Long, List<Long>>> ids = getFYAndPeriodFilter(yearIds,periodIds, year,periodDate,period,modelId);
        return queryReportsByYearAndPeriodIds(org, scenarioId, processSelection, ids);
    }

    private static DynamicObjectCollection getReportWithCheckreportstatus(final long org, final DynamicObjectCollection yearIds, final DynamicObjectCollection periodIds,
                                                                          final String year, final Date  period, final long scenarioId,final String processSelection) {
        // Uses only the closing date (month and day) to decide where the checked window starts.
        List<Pair<Long, List<Long>>> ids = getFYAndPeriodFilter(yearIds,periodIds, year,period);
        return queryReportsByYearAndPeriodIds(org, scenarioId, processSelection, ids);
    }

    private static DynamicObjectCollection queryReportsByYearAndPeriodIds(long org, long scenarioId, String processSelection, List<Pair<Long, List<Long>>> ids) {
        QFBuilder filter = new QFBuilder("entity", "=", org);
        logger.info("反结账 -- 财年期间对应过滤组合:" + ids);
        // null pairs mean there is no period to check. Callers treat a null result as "no
        // reports".
        if (ids == null) {
            return null;
        }
        // Years and periods are flattened into two IN lists. The filter therefore matches every
        // year combined with every listed period, a wider set than the pairs themselves.
        List<Long> fyIds = ids.stream().map(pair -> pair.p1).collect(Collectors.toList());
        List<Long> prIds = new ArrayList<>(16);
        ids.forEach(id -> {
            List<Long> perIds = id.p2;
            prIds.addAll(perIds);
        });
        filter.and("fyear", "in", fyIds);
        filter.and("period", "in", prIds);
        if(processSelection.equalsIgnoreCase(ProcessSelectionEnum.REPORTCOMMIT.getValue())){
            filter.and("reportstatus", "=", ReportStatusEnum.COMMIT.status());
        }else{
            filter.and("reportstatus", "in", new String[]{ReportStatusEnum.COMPLETE.status(),ReportStatusEnum.COMMIT.status()});
        }
        filter.and("scene", "=", scenarioId);

        final DynamicObjectCollection query = QueryServiceHelper.query("ReportToVoucherMsServiceImpl", "bcm_reportentity",
                "id,template,period,fyear,template.number, period.number, fyear.number,scene.number,currency.number", filter.toArray(), null);
        DynamicObjectCollection dynamicCollection;
        // A single pair makes that combination exact. With several pairs, rows are trimmed back to
        // their own pair. Example: pairs (FY2023, [M_M11, M_M12]) and (FY2024, [M_M01]). The IN
        // query also returns FY2024/M_M12 rows, which are then dropped.
        if(ids.size() == 1){
            dynamicCollection = query;
        }else{
            // 根据结果过滤对应的期间、财年
            dynamicCollection = getDynamicObjects(ids, query,false);
        }
        return dynamicCollection;
    }

    private static DynamicObjectCollection getDynamicObjects(List<Pair<Long, List<Long>>> ids, DynamicObjectCollection query,boolean isMerge) {
        // isMerge switches the read columns to "year.id"/"period.id". The report query passes
        // false, which matches its "fyear" and "period" fields.
        DynamicObjectCollection dynamicCollection = new DynamicObjectCollection();
        String yearColumn = "fyear";
        String periodColumn = "period";
        if(isMerge){
            yearColumn = "year.id";
            periodColumn = "period.id";
        }
        String finalYearColumn = yearColumn;
        String finalPeriodColumn = periodColumn;
        // Rows are appended pair by pair, so the output follows the pair order. A row is kept only
        // when its year equals the pair's year and its period is in that pair's list.
        ids.forEach(id->{
            List<DynamicObject> dynamicObjects = query.stream().filter(dynamicObject -> dynamicObject.getLong(finalYearColumn) == id.p1
                    &&  id.p2.contains(dynamicObject.getLong(finalPeriodColumn))
            ).collect(Collectors.toList());
            dynamicCollection.addAll(dynamicObjects);
        });
        return dynamicCollection;
    }

    /**
     * 获得年份、期间过滤组合
     *
     * @param yearDys 财年集合
     * @param periodDys 期间集合
     * @param year 会计年
     * @param date 结账日期
     * @param periodNum 交验期间编码
     * @param modelId 体系ID
     * @return 财年与期间的过滤组合，无可校验期间时为 null
     */
    private static List<Pair<Long, List<Long>>> getFYAndPeriodFilter(DynamicObjectCollection yearDys, DynamicObjectCollection periodDys,
                                                                     final String year, final Date  date, String periodNum,Long modelId) {
        // Today's date, from LocalDate.now(), is the upper bound of the window; year plus date or
        // periodNum is the lower bound.
        int currentYear = LocalDate.now().getYear();
        int currentMonth = LocalDate.now().getMonth().getValue();
        int currentDay = LocalDate.now().getDayOfMonth();
        String yearNum = "FY" + year;
        int audittedYearInt = Integer.parseInt(year);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The date's month and day are used only when periodNum is not found in the period list.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        List<Pair<Long,List<Long>>> fyAndPeriodIds = new ArrayList<>(16);

        // 对当前年期间的过滤,此时期间的排序至关要重要
        Map<String, Integer> periodSort = getPeriodSort(modelId, DimTypesEnum.PERIOD.getNumber());

        List<DynamicObject> periodList = periodDys.stream().sorted(Comparator.comparing(e -> periodSort.get(e.getString("number")),
                Comparator.nullsLast(Integer::compareTo))).collect(Collectors.toList());

        // 定位交验期间，取该期间及其后的期间
        int index = -1;
        // Compares case-insensitively without breaking early, so if a number occurs twice the last
        // position wins.
        for(int i = 0; i < periodList.size();i++){
            if(periodNum.equalsIgnoreCase(periodList.get(i).getString("number"))){
                index = i;
            }
        }
        List<DynamicObject> subPerioddys = null;
        if(index != -1){
            // A view from the checked period onward. Example: order M_M01…M_M12 with periodNum
            // M_M10 gives index 9 and the view M_M10, M_M11, M_M12.
            subPerioddys = periodList.subList(index, periodList.size());
        }

        // When the checked year is the current year, only that year is checked, from the checked
        // period up to today.
        if (currentYear == audittedYearInt) {

            Long audittedYearId = getAudittedYear(yearDys, yearNum);
            // 只校验交验点还有其后面的期间
            List<Long> effectPeriodIds;
            if (subPerioddys != null) {
                // Drops periods with expmonth after the current month, or in the current month
                // with expday before today. Example on 15 Nov: M_M10 is kept, M_M11 is kept only
                // if its expday is 15 or later, and M_M12 is dropped.
                effectPeriodIds = getEffectPeriodIdsBeforeNow(currentMonth, currentDay, subPerioddys);
            } else {
                // Fallback window from the closing date to today. Example with date 20 Mar and
                // today 15 Nov: periods with expmonth 3–11 are kept, March only if expday is at
                // least 20, November only if expday is at least 15.
                effectPeriodIds = periodList.stream().filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month)
                        .filter(dynamicObject -> checkPeriodByCurrent(month, day, dynamicObject))
                        .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) <= currentMonth)
                        .filter(dynamicObject -> checkPeriodByCurrent(currentMonth, currentDay, dynamicObject))
                        .map(dynamicObject -> dynamicObject.getLong("id"))
                        .collect(Collectors.toList());
            }
            // null when the year member is missing or no period falls in the window. Callers treat
            // this as nothing to check.
            if (audittedYearId == 0L || effectPeriodIds.isEmpty()) {
                return null;
            }
            fyAndPeriodIds.add(Pair.onePair(audittedYearId, effectPeriodIds));

        } else if (currentYear > audittedYearInt) {
            // 交验财年及其期间
            Long audittedEffectFYId = getAudittedYear(yearDys, yearNum);
            List<Long> audittedEffectPeriodIds ;
            //只校验交验点还有其后面的期间
            if (subPerioddys != null) {
                // The checked year has already ended, so every period from the checked one to the
                // end of the order is included, without the today bound.
                audittedEffectPeriodIds = subPerioddys.stream()
                        .map(dynamicObject -> dynamicObject.getLong("id"))
                        .collect(Collectors.toList());
            }else{
                // Fallback: periods from the closing date's month and day onward, in periodDys
                // order.
                audittedEffectPeriodIds = periodDys.stream().filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month)
                        .filter(dynamicObject -> checkPeriodByCurrent(month, day, dynamicObject))
                        .map(dynamicObject -> dynamicObject.getLong("id"))
                        .collect(Collectors.toList());
            }

            if (audittedEffectFYId != 0L && !audittedEffectPeriodIds.isEmpty()) {
                fyAndPeriodIds.add(Pair.onePair(audittedEffectFYId, audittedEffectPeriodIds));
            }

            // 当前财年 起始至当前期间
            Long effectCurrentFYId = getAudittedYear(yearDys, "FY" + currentYear);
            List<Long> effectCurrentPeriodIds = getEffectPeriodIdsBeforeNow(currentMonth, currentDay, periodDys);
            if (effectCurrentFYId != 0L && !effectCurrentPeriodIds.isEmpty()) {
                fyAndPeriodIds.add(Pair.onePair(effectCurrentFYId, effectCurrentPeriodIds));
            }

            // Years in between are checked in full. Example: checked FY2021 today in 2024 gives
            // FY2021 (from the checked period), FY2024 (to today), then FY2022 and FY2023 with all
            // periods. Every pair in that last group shares one list object.
            if (currentYear - audittedYearInt > 1) {
                // 交验财年与当前财年之间的所有财年,校验全部期间
                List<Long> effectFYIds = getBetweenYear(yearDys, currentYear, audittedYearInt);
                List<Long> effectPeriodIds = periodDys.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
                if (!effectFYIds.isEmpty() && !effectPeriodIds.isEmpty()) {
                    effectFYIds.forEach(id -> {
                        fyAndPeriodIds.add(Pair.onePair(id, effectPeriodIds));
                    });
                }
            }
        } else {
            // 交验年份晚于当前年份
            return null;
        }
        return fyAndPeriodIds;
    }

    /**
     * Keeps years strictly between the two bounds, sorted ascending. Every number starting with
     * "FY" must end in integer text, or parseInt throws.
     */
    private static List<Long> getBetweenYear(DynamicObjectCollection yearDys, int currentYear, int audittedYearInt) {
        List<Long> effectFYIds = yearDys.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
                .filter(dynamicObject -> {
                    int fy = Integer.parseInt(dynamicObject.getString("number").substring(2));
                    return fy > audittedYearInt && fy < currentYear;
                })
                .sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        return effectFYIds;
    }

    private static Long getAudittedYear(DynamicObjectCollection yearDys, String yearNum) {
        // Case-insensitive number match; the first matching row wins.
        Optional<Long> year = yearDys.stream()
                .filter(dynamicObject -> dynamicObject.getString("number").equalsIgnoreCase(yearNum))
                .map(e -> e.getLong("id"))
                .findFirst();

        // 0L when the year member is absent; callers test for 0L before adding a pair.
        return year.orElseGet(() -> 0L);
    }

    private static List<Long> getEffectPeriodIdsBeforeNow(int currentMonth, int currentDay, List<DynamicObject> perioddys) {
        // Keeps the input order and applies the "up to today" cut: expmonth at most the current
        // month, and within the current month expday at least today's day.
        List<Long> effectPeriodIds = perioddys.stream()
                .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) <= currentMonth)
                .filter(dynamicObject -> checkPeriodByCurrent(currentMonth, currentDay, dynamicObject))
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        return effectPeriodIds;
    }

    private static boolean checkPeriodByCurrent(int currentMonth, int currentDay, DynamicObject dynamicObject) {
        // False only for a period in the given month whose expday falls before the given day.
        // Example with month 3, day 20: expmonth 3/expday 31 gives true, expmonth 3/expday 10
        // gives false, expmonth 4 gives true. Used both as the lower bound (closing date) and the
        // upper bound (today).
        return !(Integer.parseInt(dynamicObject.getString("expmonth")) == currentMonth) || Integer.parseInt(dynamicObject.getString("expday")) >= currentDay;
    }

    public static Map<String, Integer> getPeriodSort(long modelId, String dimnum) {
        Map<String, Integer> number2seq = new HashMap<>(10);

        // Only the period dimension is handled; any other dimnum returns an empty map, so every
        // sort key becomes null.
        if(DimTypesEnum.PERIOD.getNumber().equals(dimnum)) {
            Long periodDimId = MemberReader.getDimensionIdByNum(modelId, dimnum);
            // The refresh call runs before bcm_memberorder is read, so the query sees the order as
            // left by DimMemberSortUtil.
            DimMemberSortUtil.compareTimeOfChangeAndRefresh(modelId,null,periodDimId);

            String entityNumber = DimEntityNumEnum.getEntieyNumByNumber(dimnum);
            QFilter qFilter = new QFilter("model", "=", modelId);
            qFilter.and("membertype", "=", entityNumber);
            DynamicObjectCollection dys = QueryServiceHelper.query("bcm_memberorder",
                    "number, dseq",
                    qFilter.toArray());
            // Collectors.toMap without a merge function throws IllegalStateException if two order
            // rows share a number.
            number2seq = dys.stream().collect(Collectors.toMap(d -> d.getString("number"),
                    d -> d.getInt("dseq")));
        }
        return number2seq;
    }


    /**
     * 获得年份、期间过滤组合
     * @param yearIds 财年集合
     * @param periodIds 期间集合
     * @param year 会计年
     * @param period 结账日期
     * @return 财年与期间的过滤组合，无可校验期间时为 null
     */
    private static List<Pair<Long,List<Long>>> getFYAndPeriodFilter(DynamicObjectCollection yearIds,DynamicObjectCollection periodIds,
                                         final String year, final Date  period) {
        // Today's date is the upper bound and the closing date the lower bound; no period-number
        // positioning is used, only expmonth/expday.
        int currentYear = LocalDate.now().getYear();
        int currentMonth = LocalDate.now().getMonth().getValue();
        int currentDay = LocalDate.now().getDayOfMonth();

        int yearInt = Integer.parseInt(year);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(period);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        List<Pair<Long,List<Long>>> fYAndPeriodIds = new ArrayList<>(16);

        if (currentYear == yearInt) {
            // In the current year the >= year and <= currentYear filter reduces to exactly that
            // year; the first id after sorting is used.
            List<Long> effectFYIds = yearIds.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
                    .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2)) >= yearInt && Integer.parseInt(dynamicObject.getString("number").substring(2)) <= currentYear)
                    .sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());

            // Window from the closing date to today. Example with date 20 Mar and today 15 Nov:
            // expmonth 3–11, with March only from expday 20 and November only from expday 15.
            List<Long> effectPeriodIds = periodIds.stream()
                    .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month)
                    .filter(dynamicObject -> checkPeriodByCurrent(month, day, dynamicObject))
                    .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) <= currentMonth)
                    .filter(dynamicObject -> checkPeriodByCurrent(currentMonth, currentDay, dynamicObject))
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());

            if (effectFYIds.isEmpty() || effectPeriodIds.isEmpty()) {
                // A missing year or an empty window gives null, which callers read as nothing to
                // check.
                return null;
            }
            fYAndPeriodIds.add(Pair.onePair(effectFYIds.get(0), effectPeriodIds));

        } else if (currentYear > yearInt) {
            // 交验财年及其期间
            List<Long> effectFYIds = yearIds.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
                    .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2)) == yearInt)
                    .sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());

            // The closing year is past, so its periods run from the closing date to year end with
            // no today bound.
            List<Long> effectPeriodIds = periodIds.stream()
                    .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) >= month)
                    .filter(dynamicObject -> checkPeriodByCurrent(month, day, dynamicObject))
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());

            if (!effectFYIds.isEmpty() && !effectPeriodIds.isEmpty()) {
                fYAndPeriodIds.add(Pair.onePair(effectFYIds.get(0),effectPeriodIds));
            }

            // 当前财年 起始至当前期间
            List<Long> effectFYIds1 = yearIds.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
                    .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2)) == currentYear)
                    .sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());
            List<Long> effectPeriodIds1 = periodIds.stream()
                    .filter(dynamicObject -> Integer.parseInt(dynamicObject.getString("expmonth")) <= currentMonth)
                    .filter(dynamicObject -> checkPeriodByCurrent(currentMonth, currentDay, dynamicObject))
                    .map(dynamicObject -> dynamicObject.getLong("id"))
                    .collect(Collectors.toList());
            if (!effectFYIds1.isEmpty() && !effectPeriodIds1.isEmpty()) {
                fYAndPeriodIds.add(Pair.onePair(effectFYIds1.get(0),effectPeriodIds1));
            }

            // Years strictly between the closing year and now, each with every period.
            if (currentYear - yearInt > 1) {
                List<Long> effectFYIds2 = yearIds.stream().filter(dynamicObject -> dynamicObject.getString("number").startsWith("FY"))
                        .filter(dynamicObject -> {
                            int fy = Integer.parseInt(dynamicObject.getString("number").substring(2));
                            return fy > yearInt && fy < currentYear;
                        })
                        .sorted(Comparator.comparing(dynamicObject -> Integer.parseInt(dynamicObject.getString("number").substring(2))))
                        .map(dynamicObject -> dynamicObject.getLong("id"))
                        .collect(Collectors.toList());
                List<Long> effectPeriodIds2 = periodIds.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());

                if (!effectFYIds2.isEmpty() && !effectPeriodIds2.isEmpty()) {
                    effectFYIds2.forEach(id->{
                        fYAndPeriodIds.add(Pair.onePair(id,effectPeriodIds2));
                    });
                }
            }
        }else{
            // 交验年份晚于当前年份
            return null;
        }
        return fYAndPeriodIds;
    }

    /**
     * Groups the reports by template number, so every report of a blocking template can be
     * returned together.
     */
    private static Boolean getTemplateWithCheckStatus(final DynamicObjectCollection dynamicObjects, Long modelId, final String org,List<DynamicObject> reportList) {
        // 按模板编码分组
        Map<String, List<DynamicObject>> reportByTemplateNum =
                dynamicObjects.stream().collect(Collectors.groupingBy(e ->
                        e.getString("template.number")));
        List<Long> templateIdList = new ArrayList<>();
        // Collects the template id of every report; duplicates only repeat values inside the IN
        // filter.
        for (DynamicObject dynamicObject : dynamicObjects) {
            templateIdList.add(dynamicObject.getLong("template"));
        }
        logger.info("反结账 -- 已上报报表模板ID:" + templateIdList);
        // Only templates among these ids that have ischeckstatus "1" are loaded; reports of other
        // templates never block.
        QFilter templateFilter = new QFilter("ischeckstatus", "=", "1");
        templateFilter.and("ID", "in", templateIdList);
        DynamicObjectCollection templates = QueryServiceHelper.query("bcm_templateentity", "number, ischeckstatus, uncheckentity", new QFilter[]{templateFilter});
        for (DynamicObject template : templates) {
            Set<String> allEntityIdSet = new HashSet<>(16);
            String unCheckEntityStr = template.getString("uncheckentity");
            if (!StringUtil.isEmptyString(unCheckEntityStr)) {
                // uncheckentity is a JSON array of objects with oid, number and rangevalue. Each
                // is expanded into the entity member numbers it covers in this model.
                List<Map<String, String>> list = JSON.parseObject(unCheckEntityStr, List.class);
                for (Map<String, String> uncheckEntity : list) {
                    Set<String> entitySet = QueryMemberDetailsHelper.queryMemberNumbersByRange("bcm_entitymembertree",
                            Long.parseLong(uncheckEntity.get("oid")),
                            uncheckEntity.get("number"),
                            Integer.parseInt(uncheckEntity.get("rangevalue")),
                            modelId.toString(),
                            DetailTypeEnum.MEMBERPERM);
                    allEntityIdSet.addAll(entitySet);
                }
            }
            //检查范围中不包含组织，模板校验勾选即为需要校验的模板
            if (!allEntityIdSet.contains(org)) {
                reportList.addAll(reportByTemplateNum.get(template.getString("number")));
                return true;
            }
        }
        return false;
    }

    /**
     * @param orgs 组织编码
     * @param year 会计年
     * @param period 会计期间
     * @return 各组织是否不允许反结账
     * @description 底稿反结账校验交验报表批量收集实现, 会计期间为 String 类型月份
     */
    private Map<String, Boolean> isAudittedBatch(final List<String> orgs, final String bookType, final String year, final String period) {
        // Each org gets a full, independent single check, so the CM018 settings are reloaded per
        // org. Duplicate org numbers collapse into one key, and exceptions are not caught here.
        final Map<String, Boolean> resultMap = new HashMap<>(orgs.size());
        for (String org : orgs) {
            resultMap.put(org, isAuditted(org, bookType, year, period));
        }
        return resultMap;
    }

    /**
     * @param orgs 组织编码
     * @param year 会计年
     * @param dateTime 会计期间
     * @return 各组织是否不允许反结账
     * @description 底稿反结账校验交验报表批量收集实现, 会计期间为 Date 结账时间类型
     */
    private Map<String, Boolean> isAudittedBatch(final List<String> orgs, final String bookType, final String year, final Date dateTime) {
        // Same per-org loop for the Date form. A HashMap result keeps no org order.
        final Map<String, Boolean> resultMap = new HashMap<>(orgs.size());
        for (String org : orgs) {
            resultMap.put(org, isAuditted(org, bookType, year, dateTime));
        }
        return resultMap;
    }

    private long getModelId() {
        QFilter qFilter = new QFilter("number", "=", "CM03");
        DynamicObject dy = QueryServiceHelper.queryOne("bcm_modelconfigsetting", "searchmodel", qFilter.toArray());
        if(dy == null){
            return 0L;
        }
        return dy.getLong("searchmodel");
    }

    /**
     * 查询CM018中配置的无需交验组织,按体系分组
     */
    public static Map<Long, List<DynamicObject>> getCM018Entitys() {
        // Loads rows numbered CM018 whose dentity entry has isshow "1". Each row is read as one
        // exemption entry with range fields, year, period and row id.
        QFBuilder cm018Builder = new QFBuilder("number", "=", "CM018").add("dentity.isshow", "=", "1");
        DynamicObjectCollection dyc_CM018s = QueryServiceHelper.query("bcm_checkledgersetting",
                "id, model, number, dentity.num, dentity.rangevalue, dentity.oid, dentity.year, dentity.period, dentity.id",
                cm018Builder.toArray());
        // 根据model分组
        Map<Long, List<DynamicObject>> cm018GroupByModel = Maps.newHashMap();
        if (dyc_CM018s != null && !dyc_CM018s.isEmpty()) {
            // Grouped by model id. With no rows an empty map is returned, never null.
            cm018GroupByModel = dyc_CM018s.stream().collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("model")));
        }
        return cm018GroupByModel;
    }

    public static Map<Long, Pair<Boolean, String>> getCM018s() {
        // Preset-parameter rows numbered CM018 with a non-zero model on the entry.
        QFilter qf = new QFilter("number", "=", "CM018").and("entryentity.model", "!=", 0L);
        DynamicObjectCollection dys = QueryServiceHelper.query("epbs_preset_param", "entryentity.params,entryentity.model", qf.toArray());
        final Map<Long, Pair<Boolean, String>> cm018GroupByModel = Maps.newHashMap();
        dys.forEach(dy ->{
            String params = dy.getString("entryentity.params");
            if(StringUtils.isNotEmpty(params)) {
                // The params string is parsed as JSON. Only models whose checkreport is true are
                // kept, so every kept pair has p1 true.
                JSONObject json = (JSONObject) ParamSettingUtils.convertParams2Object(PsDataTypeEnum.JSON, params);
                if (json.getBoolean("checkreport")) {
                    // p2 keeps the raw params text, which callers parse again for
                    // processselection. A model listed twice keeps the later row.
                    cm018GroupByModel.put(dy.getLong("entryentity.model"),
                            Pair.onePair(json.getBoolean("checkreport"), params));
                }
            }
        });
        return cm018GroupByModel;
    }

}
