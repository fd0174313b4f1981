/*
 * Exposes integration operations as service calls. Map-based entry points either forward the map
 * to integration helpers and return the result as JSON, or load a push-report helper class by
 * reflection and call its query method. The string-based entry points parse JSON, validate it and
 * check permissions, then start a collect run, report on a run, or launch a schedule plan. They
 * answer with maps from buildResMap and turn any Throwable into code 999. The mark that
 * executeIntegrate returns in data is the value executeStatus later takes to look up that run's
 * status log.
 */
package kd.fi.bcm.service;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.JSONUtils;
import kd.fi.bcm.business.integration.IntegrationServiceHelper;
import kd.fi.bcm.business.integration.di.servicehelper.DIIntegrateServiceHelper;
import kd.fi.bcm.business.integration.di.util.DIIntegrationUtil;
import kd.fi.bcm.business.integrationnew.bcmdimmap.SchemeUtil;
import kd.fi.bcm.business.integrationnew.service.IntegrateDispatcher2;
import kd.fi.bcm.business.integrationnew.servicehelper.IntegrateServiceHelper;
import kd.fi.bcm.business.permission.perm.PermissionServiceImpl;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.ApplicationTypeEnum;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.integration.AdapterEnum;
import kd.fi.bcm.common.enums.integration.CollectStatusEnum;
import kd.fi.bcm.common.enums.integration.IntegrateProductEnum;
import kd.fi.bcm.common.log.BcmLogFactory;
import kd.fi.bcm.common.log.WatchLogger;
import kd.fi.bcm.common.util.CollectionUtil;
import kd.fi.bcm.common.util.GlobalIdUtil;
import kd.fi.bcm.common.util.ObjectSerialUtil;
import kd.fi.bcm.common.util.ThrowableHelper;
import kd.fi.bcm.common.util.ToStringHelper;
import kd.fi.bcm.fel.common.StringUtils;
import kd.fi.bcm.spread.common.util.StringUtil;
import kd.fi.bcm.task.IntelligentScheduleHelper;
import kd.fi.bcm.task.IntelligentSchedulePlan;
import kd.fi.bcm.task.common.OperatorHelper;

public class IntegrationMsServiceImpl implements IntegrationMsService {

    /**
     * Shared by every method for stopwatch and error logging; it is per instance, not static.
     */
    private final WatchLogger log = BcmLogFactory.getWatchLogInstance(this.getClass());
    private static final String ALL = "*";
    /**
     * CODE, MESSAGE, ISSUCCESS, TIPS and DATA are the five keys of every result map built by
     * buildResMap.
     */
    private static final String CODE = "code";
    private static final String MESSAGE = "message";
    private static final String ISSUCCESS = "isSuccess";
    private static final String TIPS = "tips";
    private static final String DATA = "data";


    /**
     * 通过反射调用的推送报表帮助类
     */
    private static final String CLASS_PATH= "kd.fi.bcm.formplugin.intergration.pusheasrpt.PushRpt2EasMsServiceHelper";

    /**
     * Name of the public query(Map) method looked up on the class named by CLASS_PATH.
     */
    private static final String METHOD_NAME = "query";

    /**
     * 通过反射调用的DI推送报表帮助类
     */
    private static final String CLASS_PATH_DI= "kd.fi.bcm.formplugin.intergration.di.pusheasrpt.DIPushRpt2EasMsServiceHelper";

    /**
     * Name of the public query(Map) method looked up on the class named by CLASS_PATH_DI.
     */
    private static final String METHOD_NAME_DI = "query";

    @Override
    public String execute(Map<String, Object> param) {
        String json = "";
        // 结果集合
        Object result = null;
        // A null map is replaced so the flag below can always be written; a caller's non-null map
        // is changed in place.
        if (param == null) {
            param = new HashMap<>();
        }
        try {
            // Marks the request as a microservice call before it reaches the integration helper.
            param.put("isMsCall", Boolean.TRUE);
            result = IntegrationServiceHelper.execute(param);
            // A null result becomes an empty string rather than the JSON text for null.
            json = result == null ? "" : JSONUtils.toString(result);
        } catch (IOException e) {
            // Only JSON conversion failures are wrapped here; exceptions from the helper itself
            // propagate unchanged.
            throw new RuntimeException(String.format("convert Objct [%s] to json error!", ToStringHelper.deepToString(result)), e);
        }
        return json;
    }

    @Override
    public void writeLog(Map<String, Object> param) {
        // Passes the map straight through with no null handling or flag.
        IntegrationServiceHelper.writeLog(param);
    }

    @Override
    public String executeScheme(Map<String, Object> param) {
        // Same flow as execute, but the work is submitted through the task dispatcher instead of
        // the integration helper.
        String json = "";
        // 结果集合
        Object result = null;
        if (param == null) {
            param = new HashMap<>();
        }
        try {
            // 微服务调用标识
            param.put("isMsCall",Boolean.TRUE);
            result = IntegrateDispatcher2.submitTaskByExecute(param);
            json = result == null ? "" : JSONUtils.toString(result);
        } catch (IOException e) {
            throw new RuntimeException(String.format("convert Objct [%s] to json error!", ToStringHelper.deepToString(result)), e);
        }
        return json;
    }

    @Override
    public String integrateCQ2EAS(Map<String, Object> param) {
        log.startWatch();
        log.debug("QC2EAS-Param:" + ObjectSerialUtil.toJson(param));
        // Works on a copy so the adapter entry is not written into the caller's map; param must be
        // non-null because putAll rejects null.
        Map<String, Object> filter = new HashMap<>(); //过滤条件
        filter.putAll(param);
        // Forces the query adapter, overriding any adapter value the caller sent.
        filter.put("adapter", AdapterEnum.IERP2EASCSL); //EAS集成的查询适配器
        // The cast assumes the helper returns a list of row maps for this adapter.
        List<Map<String, Object>> table = (List<Map<String, Object>>) IntegrationServiceHelper.execute(filter);
        return ObjectSerialUtil.toJson(table);
    }

    @Override
    public String executePush2EAS(Map<String, Object> param) {
        log.startWatch();
        log.info("executePush2EAS-Param:" + ObjectSerialUtil.toJson(param));
        List<Map<String, Object>> table = null;

        try {
            // The helper class is loaded by name at run time, so it is resolved on each call and
            // needs a public no-argument constructor.
            Class<?> clazz = Class.forName(CLASS_PATH);
            Object obj = clazz.newInstance();
            // getMethod only finds a public method whose single parameter type is exactly Map.
            Method method = clazz.getMethod(METHOD_NAME, Map.class);
            table = (List<Map<String, Object>>) method
                    .invoke(obj, param);
        } catch (Exception e) {
            log.error("executePush2EAS--error: ", e);
            throw new KDBizException(ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 50));
        }
        // The table is logged and then serialized a second time for the return value.
        log.info("executePush2EAS-table:" + ObjectSerialUtil.toJson(table));
        return ObjectSerialUtil.toJson(table);
    }

    @Override
    public String executeDIPush2EAS(Map<String, Object> param) {
        log.startWatch();
        log.info("executeDIPush2EAS-Param:" + ObjectSerialUtil.toJson(param));
        List<Map<String, Object>> table = null;

        try {
            // Same reflective flow as executePush2EAS, but against the DI helper class.
            Class<?> clazz = Class.forName(CLASS_PATH_DI);
            Object obj = clazz.newInstance();
            Method method = clazz.getMethod(METHOD_NAME_DI, Map.class);
            table = (List<Map<String, Object>>) method
                    .invoke(obj, param);
        } catch (Exception e) {
            log.error("executeDIPush2EAS--error: ", e);
            throw new KDBizException(ThrowableHelper.generateFirstThreadCauseMessageInfo(e, 50));
        }
        log.info("executeDIPush2EAS-table:" + ObjectSerialUtil.toJson(table));
        return ObjectSerialUtil.toJson(table);
    }

    @Override
    public Map<String, Object> executeIntegrate(String param) {
        try {
            // 获取参数
            Map<String,Object> paramMap = JSONObject.parseObject(param, Map.class);
            String modelNum = (String)paramMap.get("modelNum");
            String sceneNum = (String)paramMap.get("sceneNum");
            String yearNum = (String)paramMap.get("yearNum");
            String periodNum = (String)paramMap.get("periodNum");
            List<String> orgNums = (List<String>)paramMap.get("orgNums");
            List<String> schemeNums = (List<String>)paramMap.get("schemeNums");


            // 参数必填检查
            boolean isMustIn = checkMustIn(modelNum,sceneNum,yearNum,periodNum);
            // Code 1001 means missing required input; the tips and data entries stay null.
            if (!isMustIn) {
                return buildResMap(false,"1001",ResManager.loadKDString("需要填写体系，情景，财年，期间。", "IntegrateServiceHelper_1",
                        "fi-bcm-business", new Object[0]),null,null);
            }
            // 操作权限检查
            Long modelId = MemberReader.findModelIdByShowNum(modelNum);
            // The permission key is passed as an opaque string to the helper; code 1002 reports a
            // refusal.
            boolean isHasOpPermission = DIIntegrateServiceHelper.checkOpPermission(modelId, "bcm_isschemecollectlist2", "1T8/1A25NK8=");
            if (!isHasOpPermission) {
                return buildResMap(false,"1002",ResManager.loadKDString("您没有此操作权限！", "MemberPermHelper_0",
                        "fi-bcm-business", new Object[0]),null,null);
            }
            // The member lookups below take the model's OLAP number, not the display number the
            // caller sent.
            String modelOlapNum = MemberReader.findModelNumberById(modelId);
            IDNumberTreeNode scenario =  MemberReader.findScenaMemberByNum(modelOlapNum,sceneNum);
            IDNumberTreeNode year =  MemberReader.findFyMemberByNum(modelOlapNum,yearNum);
            IDNumberTreeNode period =  MemberReader.findPeriodMemberByNum(modelOlapNum,periodNum);

            // 组装有权限的组织，返回存在数据不正常的的组织
            Set<Long> orgSet = null;
            // Accumulates notes from org filtering and then scheme filtering; it is returned as
            // tips on every later outcome.
            String dataMsg = "";
            // With no org codes given, all orgs the user may write are used and no notes are
            // produced; otherwise the given codes are resolved and filtered, with notes.
            if (CollectionUtil.isEmpty(orgNums)){
                orgSet = getRightOrgs(modelId,scenario.getId(),year.getId(),period.getId());
            }else {
                Pair<Set<Long>,String> orgSetPair = getRightOrgs(modelId,scenario.getId(),year.getId(),period.getId(),orgNums);
                orgSet = orgSetPair.p1;
                dataMsg += orgSetPair.p2;
            }
            // Code 1003: filtering left no org, for example because every given org lacked
            // permission or was not effective in the period.
            if (CollectionUtil.isEmpty(orgSet)){
                return buildResMap(false,"1003",ResManager.loadKDString("无可用组织。", "IntegrateServiceHelper_2",
                        "fi-bcm-business", new Object[0]),dataMsg,null);
            }

            // 组装有权限的方案列表，返回存在数据不正常的的方案
            List<Long> schemeList = null;
            // With no scheme codes, every enabled permitted scheme of the model is used; with
            // codes, only those, and unmatched or unpermitted codes add notes.
            if (CollectionUtil.isEmpty(schemeNums)){
                schemeList = getRightSchemes(modelId);
            }else {
                Pair<List<Long>, String> schemeListPair = getRightSchemes(modelId, schemeNums);
                schemeList = schemeListPair.p1;
                dataMsg += schemeListPair.p2;
            }
            // Code 1004: no scheme survived filtering.
            if (CollectionUtil.isEmpty(schemeList)){
                return buildResMap(false,"1004",ResManager.loadKDString("无可用方案。", "DIIntegrationNewServiceHelper_18",
                        "fi-bcm-business", new Object[0]),dataMsg,null);
            }


            // 生成标识
            Long mark = GlobalIdUtil.genGlobalLongId();
            // 集成执行
            Set<String> tarCollectStatus = getTarCollectStatus();
            //需要传入合并主体
            Set<Long> baseOrgSet = getBaseEntIds(modelOlapNum, orgSet);

            // The new global id is the run's mark; the same id later identifies its rows in the
            // schedule status log.
            boolean isDoExecute = IntegrateServiceHelper.doCollect(false, mark,modelId,new ArrayList<>(baseOrgSet),scenario.getId(),year.getId(),period.getId(),schemeList,tarCollectStatus);
            // Code 1005: the collect call started nothing for these org and scheme combinations.
            if (!isDoExecute) {
                return buildResMap(false,"1005",ResManager.loadKDString("没有满足条件的组织和方案。", "DIIntegrationNewServiceHelper_24",
                        "fi-bcm-business", new Object[0]),dataMsg,null);
            }
            // Code 1000 returns the mark in data so the caller can poll executeStatus with it.
            return buildResMap(true,"1000",ResManager.loadKDString("操作成功", "AbstractExecuteService_0",
                    "fi-bcm-business", new Object[0]),dataMsg,mark);
        } catch (Throwable e) {
            // Any Throwable, including a failed member lookup or a bad cast of an input value,
            // ends here as code 999 with null tips.
            log.error("executeIntegrate is error",e);
            return buildResMap(false,"999",ResManager.loadKDString("操作失败", "AbstractExecuteService_1",
                    "fi-bcm-business", new Object[0]),null,null);
        }
    }

    /**
     * Maps each org id to the id of its entity's base tree node; ids sharing a base collapse into
     * one set entry.
     */
    private Set<Long> getBaseEntIds(String modelOlapNum, Set<Long> orgSet) {

        Set<Long> baseOrgSet = new HashSet<>(16);
        for (Long id :orgSet) {
            // The node is assumed to exist for every id; a failed lookup surfaces as an exception
            // caught by executeIntegrate.
            IDNumberTreeNode entity = MemberReader.findEntityMemberById(modelOlapNum, id);
            baseOrgSet.add(entity.getBaseTreeNode().getId());
        }
        return baseOrgSet;
    }

    @Override
    public Map<String, Object> executeStatus(String param) {
        try {
            // 获取参数
            Map<String,Object> paramMap = JSONObject.parseObject(param, Map.class);
            // The value is cast straight to Long; if the parsed number has another type, the cast
            // throws and the catch returns 999.
            Long mark = (Long) paramMap.get("mark");
            if (mark == null) {
                return buildResMap(false,"1001",String.format(ResManager.loadKDString("%s不能为空。", "AdjustConvertService_12", "fi-bcm-business", new Object[0]),"mark"),null,null);
            }

            // Status rows are tied to a run through the schedulelog field, which holds the mark.
            QFilter markFilter = new QFilter("schedulelog", "=", mark);
            // Rows in status 2 or 8 are treated as still running; this check comes first, so a
            // partly finished run is never reported as done.
            QFilter statusFilter = new QFilter("status", "in", new String[] {"2", "8"});
            boolean exists = QueryServiceHelper.exists(
                    "bcm_schedule_statuslog", new QFilter[] {markFilter, statusFilter});
            if (exists) {
                // A running run answers isSuccess true with code 1005 and the running message.
                return buildResMap(true,"1005",ResManager.loadKDString("执行中", "AbstractUpgradeService_0", "fi-bcm-business", new Object[0]),null,null);
            }

            // 查询失败的执行记录
            QFilter failFilter = new QFilter("status", "=", "4");
            DynamicObjectCollection query = QueryServiceHelper.query("bcm_schedule_statuslog",
                    "integrateexeclog.org.number, integrateexeclog.scheme.number", new QFilter[] {markFilter, failFilter});

            // 无失败记录即集成成功
            if (CollectionUtil.isEmpty(query)) {
                return buildResMap(true,"1000",ResManager.loadKDString("操作成功", "AbstractExecuteService_0",
                        "fi-bcm-business", new Object[0]),null,null);
            }

            // 组装失败记录的组织和方案
            List<String> logList = new ArrayList<>(16);
            // Each failure becomes "org;scheme", for example two failures give "O1;S1,O2;S2" in
            // tips.
            query.forEach(row ->{
                logList.add(row.getString("integrateexeclog.org.number") + ";" +row.getString("integrateexeclog.scheme.number"));
            });
            // Completion with failures still answers isSuccess true and code 1000; only the
            // message and tips differ.
            return buildResMap(true,"1000",ResManager.loadKDString("已完成，存在失败的执行记录。", "DIIntegrationNewServiceHelper_19",
                    "fi-bcm-business", new Object[0]),String.join(",", logList),null);
        } catch (Throwable e) {
            log.error("executeStatus is error",e);
            return buildResMap(false,"999",ResManager.loadKDString("操作失败", "AbstractExecuteService_1",
                    "fi-bcm-business", new Object[0]),null,null);
        }
    }

    @Override
    public Map<String, Object> executePlan(String param) {
        try {
            // 获取参数
            Map<String,Object> paramMap = JSONObject.parseObject(param, Map.class);
            // Both modelNum and planNum are required; appId and exeType are optional.
            String modelNum = (String)paramMap.get("modelNum");
            String planNum = (String)paramMap.get("planNum");

            // 参数必填检查
            if (StringUtils.isEmpty(planNum) || StringUtils.isEmpty(modelNum)) {
                return buildResMap(false,"1001",String.format(ResManager.loadKDString("%s不能为空。", "AdjustConvertService_12", "fi-bcm-business", new Object[0]),"modelNum, planNum"),null,null);
            }

            Long modelId = MemberReader.findModelIdByShowNum(modelNum);
            // 用户是否有权限
            boolean isHasOpPermission = DIIntegrateServiceHelper.checkOpPermission(modelId, "bcm_intelschedulelist", "4730fc9f000019ae");
            if (!isHasOpPermission) {
                return buildResMap(false,"1002",ResManager.loadKDString("您没有此操作权限！", "MemberPermHelper_0",
                        "fi-bcm-business", new Object[0]),null,null);
            }

            String appId = (String)paramMap.get("appId");
            // Only a missing appId takes the default; an empty string is passed on as given.
            if (appId == null) {
                // 默认应用类型
                appId = ApplicationTypeEnum.CM.appnum;
            }
            QFilter modelFilter = new QFilter("model", "=", modelId);
            QFilter numberFilter = new QFilter("number", "=", planNum);
            QFilter enableFilter = new QFilter("isenable", "=", "1");
            // The plan must belong to the model, match the number exactly and be enabled; queryOne
            // gives null when nothing matches.
            DynamicObject query = QueryServiceHelper.queryOne("bcm_intelschedule","id",new QFilter[] {modelFilter, numberFilter, enableFilter});
            if (query == null) {
                return buildResMap(false,"1004",ResManager.loadKDString("无可用方案。", "DIIntegrationNewServiceHelper_18",
                        "fi-bcm-business", new Object[0]),null,null);
            }

            Long planId = query.getLong("id");

            String exeType = (String)paramMap.get("exeType");
            // exeType "2" runs the plan in this thread through execPlan with the appId in a
            // parameter map; any other value, including none, goes through
            // IntelligentScheduleHelper.
            if ("2".equals(exeType)) {
                execPlan(planId, appId);
            }else {
                IntelligentScheduleHelper.execPlan(planId,appId);
            }
            // Success means only that the plan was started or processed without throwing.
            return buildResMap(true,"1000",ResManager.loadKDString("操作成功", "AbstractExecuteService_0",
                    "fi-bcm-business", new Object[0]),null,null);
        } catch (Throwable e) {
            log.error("executePlan is error",e);
            return buildResMap(false,"999",ResManager.loadKDString("操作失败", "AbstractExecuteService_1",
                    "fi-bcm-business", new Object[0]),null,null);
        }
    }

    /**
     * 按指定应用执行智能调度计划
     * @param planId 计划id
     * @param appId 应用编码
     */
    private void execPlan(Long planId, String appId) {
        // Takes the language from the current request context, so a request context must be set on
        // this thread.
        Lang lang = RequestContext.get().getLang();
        Map<String, Object> param = new HashMap<>(8);
        param.put("appId",appId);
        new IntelligentSchedulePlan().process(planId, true,lang,param);
    }


    /**
     * 获取目标采集状态
     * @return 待执行，成功，失败和完成
     */
    private Set<String> getTarCollectStatus() {
        Set<String> tarCollectStatus = new HashSet<>(16);
        // Statuses are stored as strings because doCollect takes a set of string values; appending
        // "" converts each numeric value.
        tarCollectStatus.add(CollectStatusEnum.READY.getValue()+"");
        tarCollectStatus.add(CollectStatusEnum.SUCCESS.getValue()+"");
        tarCollectStatus.add(CollectStatusEnum.FAIL.getValue()+"");
        tarCollectStatus.add(CollectStatusEnum.COMPLETE.getValue()+"");
        return tarCollectStatus;
    }

    /**
     * 获取指定编码中有权限且启用的方案，并返回提示信息
     */
    private Pair<List<Long>, String> getRightSchemes(Long modelId,List<String> schemeNums) {
        // Unlike the all-schemes variant, this one returns a note for every code that was dropped.
        List<Long> schemeList = new ArrayList<>(16);
        String errorMsg = "";
        Pair<List<Long>, String> schemePair = getSchemes(modelId, schemeNums);
        // With no matching scheme, the lookup note, such as disabled or deleted codes, is returned
        // alone, without running the permission check.
        if (CollectionUtil.isEmpty(schemePair.p1)) {
            return Pair.onePair(schemeList, schemePair.p2);
        } else {
            schemeList = schemePair.p1;
            errorMsg += schemePair.p2;
        }
        // 判断当前用户的方案权限
        List<Long> noPermList = DIIntegrationUtil.getCurrentUserNoPermDIScheme(modelId, RequestContext.get().getCurrUserId());

        // Only the requested schemes that lack permission are collected, so the note names just
        // those.
        Set<Long> inNoPermIds = new HashSet<>(schemeList.size());
        for (Long schemeId : schemeList) {
            if (noPermList.contains(schemeId)) {
                inNoPermIds.add(schemeId);
            }
        }
        if (!inNoPermIds.isEmpty()) {
            schemeList.removeAll(inNoPermIds);
            QFilter filter = new QFilter("id", "in", inNoPermIds);
            // Scheme numbers are read back so the note lists codes rather than ids; for example,
            // ids of S2 and S5 give "S2 S5".
            DynamicObjectCollection names = QueryServiceHelper.query("bcm_isscheme", "number", filter.toArray());
            List<String> listNames = names.stream().map(name -> {
                return name.getString("number");
            }).collect(Collectors.toList());
            String result = String.join(" ", listNames);
            errorMsg += String.format(ResManager.loadKDString("当前执行用户无编码为%s的集成方案权限，请联系管理员分配。", "IntegrateServiceHelper_4", "fi-bcm-business", new Object[0]), result);
        }
        return Pair.onePair(schemeList, errorMsg);
    }

    /**
     * 获取方案，有权限且启用
     */
    private List<Long> getRightSchemes(Long modelId) {
        // Drops schemes without permission silently; no note is produced.
        List<Long> schemeList = new ArrayList<>(16);
        Pair<List<Long>, String> schemePair = getSchemes(modelId, null);
        if (CollectionUtil.isEmpty(schemePair.p1)) {
            return schemeList;
        } else {
            schemeList = schemePair.p1;
        }
        // 判断当前用户的方案权限
        List<Long> noPermList = DIIntegrationUtil.getCurrentUserNoPermDIScheme(modelId, RequestContext.get().getCurrUserId());
        // removeAll removes every occurrence, so the list keeps only permitted scheme ids.
        schemeList.removeAll(noPermList);
        return schemeList;
    }

    private Pair<List<Long>,String> getSchemes(Long modelId,List<String> schemeNums) {
        // 启用的方案，排除DI、Excel导入和JQ来源
        QFilter modelFilter = new QFilter("model", "=", modelId);
        // Only enabled schemes (status 1) in template catalogs of type 1 are taken.
        QFilter enableFilter = new QFilter("status", "=", "1");
        QFilter catalogFilter = new QFilter("templatecatalog.type", "=", "1");
        // Schemes whose source product is a DI product, Excel import or one of the two JQ products
        // are excluded.
        QFilter issrcFilter = new QFilter("issrc.number", "not in", SchemeUtil.getDIProduct());

        issrcFilter.and("issrc.number", "not in",new String[]{IntegrateProductEnum.EXCELIMPORTProduct.getNumber(),
                IntegrateProductEnum.JQONLINEProduct.getNumber(), IntegrateProductEnum.JQProduct.getNumber()});
        // With a code list, the query is limited to those codes; null means all of the model's
        // schemes.
        if (schemeNums != null) {
            issrcFilter.and("number", "in", schemeNums);
        }

        DynamicObjectCollection schemeObj = QueryServiceHelper.query("bcm_isscheme","id,number",
                new QFilter[] {modelFilter, catalogFilter, enableFilter,issrcFilter});
        List<Long> schemeIdList = new ArrayList<>(16);
        List<String> schemeNumberList = new ArrayList<>(16);
        schemeObj.forEach(row -> {
            schemeIdList.add(row.getLong("id"));
            schemeNumberList.add(row.getString("number"));

        });
        String errorMsg = "";

        // Codes that matched nothing are found by removing the matched numbers from the caller's
        // list, which stays changed; e.g. requested S1,S2,S3 and found S1,S3 leaves S2 in the list
        // and in the note.
        if (schemeNums != null) {
            if (schemeNumberList.size() != schemeNums.size()) {
                schemeNums.removeAll(schemeNumberList);
                // Equal counts skip the check, and a difference caused only by duplicate requested
                // codes yields no note.
                if (schemeNums.size() > 0) {
                    errorMsg = String.format(ResManager.loadKDString("存在禁用或删除的方案:%s。",
                            "IntegrateServiceHelper_3", "fi-bcm-business", new Object[0]),String.join(" ", schemeNums));
                }
            }
        }
        return Pair.onePair(schemeIdList,errorMsg);
    }

    /**
     * 获取指定编码中有权限的组织
     * @param scenarioId 情景id
     * @param yearId 财年id
     * @param periodId 期间id
     * @param orgNums 组织编码或长编码
     * @return 可用组织id及提示信息
     */
    private Pair<Set<Long>,String> getRightOrgs(Long modelId, Long scenarioId,Long yearId,Long periodId,List<String> orgNums) {
        Set<Long> orgIds = new HashSet<>(16);
        String errorMsg = "";

        // Entity lookups need the model's OLAP number rather than its id.
        String modelOlapNum = MemberReader.findModelNumberById(modelId);
        // 1. 拆分编码与长编码，检查重复组织
        Pair<Pair<Boolean, String>,Pair<List<String>,List<String>>> orgPair = getOrgNums(orgNums);
        // A duplicate org stops processing at once; the message is the only note and the id set is
        // empty.
        if (!orgPair.p1.p1){
            return Pair.onePair(orgIds, orgPair.p1.p2);
        }
        // 根据编码获取id
        for (String orgNumber : orgPair.p2.p1){
            IDNumberTreeNode entity = MemberReader.findEntityMemberByNum(modelOlapNum,orgNumber);
            // 组织id加入到集合
            orgIds.add(entity.getBaseTreeNode().getId());
        }

        // A long number resolves to the node itself, so its own id is used, not its base.
        for (String orgNumber : orgPair.p2.p2){
            IDNumberTreeNode entity = MemberReader.findMemberByLongNumber(modelOlapNum, DimTypesEnum.ENTITY.getNumber(),orgNumber);

            // 组织id加入到集合
            orgIds.add(entity.getId());
        }

        // 2. 过滤无权限组织
        Pair<Set<Long>, String> noPermFilterResult = OperatorHelper.dealNoPermOrgWithMsg(modelId, orgIds);
        orgIds = noPermFilterResult.p1;
        errorMsg += noPermFilterResult.p2 == null ? "": noPermFilterResult.p2;

        // 若所有组织都无权限
        if (CollectionUtil.isEmpty(orgIds)) {
            return Pair.onePair(orgIds, errorMsg);
        }

        // 3. 过滤有效组织
        Pair<Set<Long>, String> effectiveFilterResult = OperatorHelper.getEffectiveEntityWithMsg(modelId, scenarioId, yearId, periodId, orgIds);
        orgIds = effectiveFilterResult.p1;
        errorMsg += effectiveFilterResult.p2 == null ? "": effectiveFilterResult.p2;

        // 若所有组织都是无效组织
        if (CollectionUtil.isEmpty(orgIds)) {
            return Pair.onePair(orgIds, errorMsg);
        }

        // 4. 检查期间状态，只追加提示
        String resMsg = OperatorHelper.checkPeriodStatusWithMsg(modelId, scenarioId, yearId, periodId, orgIds);
        errorMsg += resMsg == null ? "" : resMsg;
        return Pair.onePair(orgIds,errorMsg);
    }

    /**
     * Splits org inputs into plain codes and long numbers, whose segments are joined by "!", and
     * rejects an org named twice across the two forms.
     */
    private Pair<Pair<Boolean, String>, Pair<List<String>, List<String>>> getOrgNums(List<String> orgNums) {
        List<String> numOrgs = new ArrayList<>(16);
        List<String> longNumOrgs = new ArrayList<>(16);
        // 保存纯编码，查重
        Set<String> numSets = new HashSet<>(16);
        Set<String> longNumSets = new HashSet<>(16);


        // orgNums must be non-null and free of null entries, since contains is called on each one.
        for (String org : orgNums){
            // 含"!"的为长编码
            if (org.contains("!")){
                longNumOrgs.add(org);
                String[] split = org.split("!");
                // 是否有重复编码
                if (!longNumSets.add(split[split.length - 1])){
                    // On rejection the second pair is null, so callers must check the flag before
                    // reading it.
                    return Pair.onePair(Pair.onePair(false, String.format(ResManager.loadKDString("存在重复的组织：%1$s。", "IntegrateServiceHelper_5", "fi-bcm-business", new Object[0]), split[split.length - 1])), null);
                }
            }else {
                numOrgs.add(org);
                // Repeated plain codes are not rejected here; they merge later because ids go into
                // a set.
                numSets.add(org);
            }
        }
        // A code that appears both plain and as the last segment of a long number is a duplicate;
        // e.g. "A" and "X!A" leave {A} and fail.
        numSets.retainAll(longNumSets);
        if (numSets.size() > 0){
            return Pair.onePair(Pair.onePair(false, String.format(ResManager.loadKDString("存在重复的组织：%1$s。", "IntegrateServiceHelper_5", "fi-bcm-business", new Object[0]), numSets)), null);
        }
        // Success returns true with an empty message, plus plain codes and long numbers in input
        // order.
        return Pair.onePair(Pair.onePair(true, ""),Pair.onePair(numOrgs,longNumOrgs));
    }

    /**
     * 获取有权限的组织
     * @param scenarioId 情景id
     * @param yearId 财年id
     * @param periodId 期间id
     * @return 可用组织id
     */
    private Set<Long> getRightOrgs(Long modelId, Long scenarioId,Long yearId,Long periodId) {
        Set<Long> orgIds = new HashSet<>(16);
        // 1. 取用户有写权限的组织
        Long dimensionId = MemberReader.getDimensionIdByNum(modelId,"Entity");
        QFilter idQf = PermissionServiceImpl.getInstance(modelId).getWritePermFilter(dimensionId, "bcm_entitymembertree", "id");
        // Rows are limited to this model as well as to the orgs the user may write.
        idQf.and("model", "=", modelId);

        DynamicObjectCollection ids = QueryServiceHelper.query("bcm_entitymembertree", "id", idQf.toArray());
        for (DynamicObject idObj: ids) {
            // Each permitted node is mapped to its base node id, so nodes sharing a base give one
            // id.
            IDNumberTreeNode entity = MemberReader.findEntityMemberById(modelId,idObj.getLong("id"));
            // 组织id加入到集合
            orgIds.add(entity.getBaseTreeNode().getId());
        }

        // 若所有组织都无权限
        if (CollectionUtil.isEmpty(orgIds)) {
            return orgIds;
        }

        // 2. 过滤有效组织
        Pair<Set<Long>, String> effectiveFilterResult = OperatorHelper.getEffectiveEntityWithMsg(modelId, scenarioId, yearId, periodId, orgIds);
        // The helper's message is dropped; this variant only keeps the effective ids.
        orgIds = effectiveFilterResult.p1;

        // 若所有组织都是无效组织
        if (CollectionUtil.isEmpty(orgIds)) {
            return orgIds;
        }

        // 3. 检查期间状态，结果不参与过滤
        OperatorHelper.checkPeriodStatusWithMsg(modelId, scenarioId, yearId, periodId, orgIds);
        return orgIds;
    }
    private static boolean checkMustIn(String modelNum,String sceneNum,String yearNum,String periodNum) {
        // True only when all four codes are non-empty; any single empty one fails the check.
        return !(StringUtil.isEmptyString(modelNum) || StringUtil.isEmptyString(sceneNum) ||
                StringUtil.isEmptyString(yearNum) ||StringUtil.isEmptyString(periodNum));
    }


    /**
     * Every result map has all five keys; tips and data may be null, and data carries the mark
     * only on a successful executeIntegrate.
     */
    private static Map<String, Object> buildResMap(boolean isSuccess,String code,String message,String tips,Object data) {
        Map<String, Object> resMap = new HashMap<>(16);
        resMap.put(CODE,code);
        resMap.put(ISSUCCESS,isSuccess);
        resMap.put(MESSAGE,message);
        resMap.put(TIPS,tips);
        resMap.put(DATA,data);
        return resMap;

    }
}
