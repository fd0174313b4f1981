/*
 * Takes a map of request values, resolves the model, scenario, year and period members into an
 * IntegrateEntity, then chooses which (integration scheme, consolidation org) pairs to run and
 * submits the entity. buildIntegrateEntity must run before setOrgAndScheme, because it sets the
 * instance fields modelId, scenarioNum, yearNum and periodNum that the later lookups and filters
 * read. setOrgAndScheme gathers candidate pairs into a Guava table keyed by scheme id and org id.
 * It then narrows the scheme ids by scenario and date, year mapping, period mapping and scenario
 * target. It drops table cells whose scheme did not survive and finally adds the remaining pairs
 * to the entity.
 */
package kd.fi.bcm.service;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.integrationnew.service.IntegrateDispatcher2;
import kd.fi.bcm.business.integrationnew.service.IntegrateEntity;
import kd.fi.bcm.business.integrationnew.util.IntegrationUtil;
import kd.fi.bcm.business.permission.cache.MembRangeItem;
import kd.fi.bcm.common.Pair;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.DimTypesEnum;
import kd.fi.bcm.common.enums.RangeEnum;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.common.enums.dimension.SysDimensionEnum;
import kd.fi.bcm.common.util.QFBuilder;
import kd.fi.bcm.fel.common.StringUtils;

/**
 * 场景日期集成
 */
public class BatchIntegrationMsServiceImpl implements BatchIntegrationMsService{

    /**
     * Request key holding the model's show number; also used as the filter field for model id in
     * later queries.
     */
    private static final String MODEL = "model";
    private static final String BATCHNAME = "batchname";
    /**
     * Wildcard member number, passed with the year or period number when looking up single-member
     * mappings.
     */
    private static final String ALL  = "*";
    /**
     * Set by buildIntegrateEntity and read by setOrgAndScheme and filterByScenario, so this
     * instance carries state between those calls.
     */
    private Long modelId;
    private String scenarioNum;
    private String yearNum;
    private String periodNum;

    @Override
    public boolean execute(Object param) {
        // Any non-Map input is rejected with a business exception; the Map cast is unchecked, so
        // keys are assumed to be strings.
        if(param instanceof Map){
            Map<String,Object> input = (Map<String, Object>) param;
            IntegrateEntity integrateEntity = new IntegrateEntity();
            buildIntegrateEntity(input,integrateEntity);
            setOrgAndScheme(input,integrateEntity);
            IntegrateDispatcher2.submitTask2(integrateEntity,true,null);
        }else {
            throw new KDBizException(ResManager.loadKDString("输入数据类型不符合规范，无法解析。","BatchIntegrationMsServiceImpl_0","fi-bcm-mservice", new Object[0]));
        }
        // True is returned only once submission has been called; every failure path throws
        // instead.
        return true;
    }

    /**
     * 1.解析入参 转为通用实体
     */
    private void buildIntegrateEntity(Map<String,Object> param,IntegrateEntity integrateEntity) {
        //获取model
        QFBuilder builder = new QFBuilder("shownumber", "=", param.get(MODEL));
        // The model is matched on shownumber, but its number field is what goes into the entity,
        // so callers pass the displayed code.
        DynamicObject model = BusinessDataServiceHelper.loadSingleFromCache("bcm_model", "id,number", builder.toArray());
        if (model == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("不存在编码为“%s”的体系。","BatchIntegrationMsServiceImpl_1","fi-bcm-mservice", new Object[0]), param.get("model")));
        }
        this.modelId = model.getLong("id");
        integrateEntity.setModel(modelId, model.getString("number"));
        // Only batchname, Scenario, Year and Period are read here; other keys such as Entity and
        // location are used later in setOrgAndScheme, and matching is case-sensitive. A dimension
        // whose key is absent leaves its number field unset.
        param.keySet().forEach(key -> {
            //批次号
            if(BATCHNAME.equals(key)){
                integrateEntity.putCustomParam(BATCHNAME, param.get(BATCHNAME));
            }else if("Scenario".equals(key) || "Year".equals(key) || "Period".equals(key)){
                // The dimension enum supplies which member table to query, so each of the three
                // keys is looked up in its own member tree under this model.
                SysDimensionEnum dimension = SysDimensionEnum.getEnumByNumber(key);
                //获取成员
                builder.clear();
                builder.add("model", "=", this.modelId);
                builder.add("number", "=", param.get(key));
                DynamicObject member = BusinessDataServiceHelper.loadSingleFromCache(dimension.getMemberTreemodel(), "id,number", builder.toArray());
                if (member == null) {
                    throw new KDBizException(String.format(ResManager.loadKDString("“%1$s维度”下不存在成员“%2$s”。","BatchIntegrationMsServiceImpl_3","fi-bcm-mservice", new Object[0]), key, param.get(key)));
                }
                switch (key) {
                    case "Scenario":
                        scenarioNum = member.getString("number");
                        integrateEntity.setScene(member.getLong("id"), scenarioNum);
                        break;
                    case "Year":
                        yearNum = member.getString("number");
                        integrateEntity.setYear(member.getLong("id"), yearNum);
                        break;
                    case "Period":
                        periodNum = member.getString("number");
                        integrateEntity.setPeriod(member.getLong("id"), periodNum);
                        break;
                }
            }
        });
        builder.clear();
        builder.add(MODEL, "=", this.modelId);
        // The currency member is fixed to number EC for every request.
        builder.add("number","=","EC");
        DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache("bcm_currencymembertree", "id,number", builder.toArray());
        integrateEntity.setCurrency(currency.getLong("id"), currency.getString("number"));
    }

    /**
     * 集成对象为合并主体集成方案为管理地图
     * 设置集分表组织及对应的集成方案
     */
    private void  setOrgAndScheme(Map<String,Object> param,IntegrateEntity integrateEntity){
        // Candidate assignments are limited to enabled schemes whose target is NG and whose source
        // is MIDLIB within this model.
        QFBuilder builder = new QFBuilder();
        builder.add(MODEL, "=", this.modelId);
        builder.add(QFilter.of("scheme.enable = ?", new Object[]{Boolean.TRUE}));
        builder.add(QFilter.of("scheme.istarg.number = ?", new Object[]{"NG"}));
        builder.add(QFilter.of("scheme.issrc.number = ?", new Object[]{"MIDLIB"}));
        String selectProperties = "scheme,entity,property,propertyvalue,range";
        DynamicObject[] schemeAssignEntitys = BusinessDataServiceHelper.load("bcm_isschemeassignentity", selectProperties,builder.toArray());
        QFBuilder orgBuilder = new QFBuilder(MODEL,"=",this.modelId);
        // Shared-storage entity members are left out, so any range member that appears only as a
        // shared copy finds no id in these maps.
        orgBuilder.add("storagetype","!=",StorageTypeEnum.SHARE.index);
        DynamicObjectCollection orgs = QueryServiceHelper.query("bcm_entitymembertree", "id,number", orgBuilder.toArray());
        //集分表number-id、id-number映射
        Map<String,Long> orgRangeId = new HashMap<>();
        Map<Long,String> orgRangeNum = new HashMap<>();
        orgs.forEach(org -> {
            orgRangeId.put(org.getString("number"),org.getLong("id"));
            orgRangeNum.put(org.getLong("id"),org.getString("number"));
        });
        //存放组织-方案
        Table<Long,Long,DynamicObject> table = HashBasedTable.create();
        for (DynamicObject schemeAssign : schemeAssignEntitys) {
            DynamicObject entity = schemeAssign.getDynamicObject("entity");
            boolean isCustom = false;
            long mId;
            String mnumber;
            // An assignment without a fixed entity uses its property value member as the range
            // root and flags the range as custom; if that value is empty too, the assignment is
            // skipped.
            if(entity==null){
                //集成方案对应组织为自定义
                isCustom = true;
                DynamicObject propertyvalue = schemeAssign.getDynamicObject("propertyvalue");
                if(ObjectUtils.isEmpty(propertyvalue)){
                    continue;
                }else{
                    mId = propertyvalue.getLong("id");
                    mnumber = propertyvalue.getString("number");
                }
            }else{
                mId = entity.getLong("id");
                mnumber = entity.getString("number");
            }
            // The stored range code is turned into a RangeEnum so that matchItems can expand the
            // root member into every member the range covers.
            MembRangeItem rangeItem = new MembRangeItem("bcm_entitymembertree", mId, mnumber, RangeEnum.getRangeByVal(schemeAssign.getInt("range")), isCustom, this.modelId);
            rangeItem.matchItems((c)->{
                // Matched members are joined by number to the non-shared org map; members not
                // found there and assignments without a scheme add nothing.
                Long orgId = orgRangeId.get(c.number);
                if(orgId!=null){
                    DynamicObject scheme = schemeAssign.getDynamicObject("scheme");
                    if(scheme!=null){
                        table.put(scheme.getLong("id"), orgId,scheme);
                    }
                }
            });
        }
        //获取对应过滤后的方案id
        List<Long> schemeIds = new ArrayList<>(table.rowKeySet());
        IntegrationUtil.filterSchemeByScenarioAndDate(this.modelId,this.scenarioNum,this.periodNum,this.yearNum,schemeIds);
        //filter year
        //获取年维度id
        Long yearDimId = MemberReader.getDimensionIdByNum(this.modelId, DimTypesEnum.YEAR.getNumber());
        Long periodDimId = MemberReader.getDimensionIdByNum(this.modelId, DimTypesEnum.PERIOD.getNumber());
        //过滤年维度对应的年
        Pair<Map<String, List<Long>>, Map<String, List<Long>>> yearMemberPair = IntegrationUtil.filterSingleMapMems(yearDimId, schemeIds, new ArrayList<String>() {
            {
                add(yearNum);
                add(ALL);
            }
        });
        //找出采用*维的方案方案
        Set<Long> yearSchemeIds = new HashSet<>();
        // All scheme ids in the first map of the pair are gathered, then those listed under the
        // exact year number in the second map are removed.
        yearMemberPair.p1.values().forEach(yearSchemeIds::addAll);
        //过滤
        if(yearMemberPair.p2.get(yearNum)!=null){
            yearSchemeIds.removeAll(yearMemberPair.p2.get(yearNum));
        }
        // Period filtering starts from the schemes that survived the year step, not from the full
        // list, so the two filters narrow in sequence.
        Pair<Map<String,List<Long>>, Map<String,List<Long>>> periodMemberPair = IntegrationUtil.filterSingleMapMems(periodDimId, yearSchemeIds, new ArrayList<String>() {
            {
                add(periodNum);
                add(ALL);
            }
        });
        //找出采用*维的方案方案
        Set<Long> periodSchemeIds = new HashSet<>();
        periodMemberPair.p1.values().forEach(periodSchemeIds::addAll);
        //过滤
        if(periodMemberPair.p2.get(periodNum)!=null){
            periodSchemeIds.removeAll(periodMemberPair.p2.get(periodNum));
        }
        //获取对应过滤后的方案id
        schemeIds = new ArrayList<>(periodSchemeIds);
        //过滤根据目标场景范围对方案过滤
        Set<Long> sidSet = filterByScenario(schemeIds, this.scenarioNum);
        List<String> needRemove = Lists.newArrayList();
        //存放最终的组织方案
        for (Table.Cell<Long,Long,DynamicObject> cell : table.cellSet()) {
            if (!sidSet.contains(cell.getRowKey())) {
                // 先使用集合，避免集合修改异常
                needRemove.add(cell.getRowKey()+"_"+cell.getColumnKey());
            }
        }
        for(String s : needRemove){
            String[] idArray = s.split("_");
            table.remove(Long.parseLong(idArray[0]),Long.parseLong(idArray[1]));
        }
        if(table.isEmpty()){
            //没有可执行的方案
            throw new KDBizException(ResManager.loadKDString("未找到可执行的集成方案。","BatchIntegrationMsServiceImpl_5","fi-bcm-mservice", new Object[0]));
        }
        // Zero means no Entity was given, since org ids from the query are used as real keys.
        long trueOrgId = 0;
        //获取合并主体中哪些是币种组织
        List<Long> rateOrgIdList = IntegrationUtil.getRateOrgIdList(modelId);
        //判断是否有指定的集分表组织
        Object entity = param.get("Entity");
        if(entity!=null){
            trueOrgId = orgRangeId.get(entity);
        }
        //集成方式是否有指定
        String location = null;
        if(param.get("location")!=null){
            location = (String) param.get("location");
        }
        for (Table.Cell<Long,Long,DynamicObject> cell : table.cellSet()) {
            long orgId = cell.getColumnKey();
            long schemeId = cell.getRowKey();
            // Orgs that IntegrationUtil reports as rate orgs first get the scheme's rate
            // currencies saved on the entity; their pair is then added whatever Entity or location
            // was requested.
            if (rateOrgIdList.contains(orgId)) {
                    IntegrationUtil.saveRateSchemeCurrency2IntEntity(integrateEntity, schemeId, orgRangeNum.get(orgId));
                    List<Pair<Long, String>> currency4Rate = integrateEntity.getCurrency4Rate();
                    for (int i = 0; i < currency4Rate.size(); i++) {
                        integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId), schemeId,cell.getValue().getString("number"));
                    }
            } else {
                // If either Entity or location is missing, every remaining non-rate pair is added.
                // With both given, only pairs for that org whose scheme location equals the
                // location are added; non-rate pairs for other orgs are dropped.
                if(trueOrgId==0||StringUtils.isEmpty(location)){
                    integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId), schemeId,cell.getValue().getString("number"));
                }else{
                    //获取指定集分表组织的方案 过滤集成方式
                    DynamicObject scheme = cell.getValue();
                    if(orgId==trueOrgId){
                        if(StringUtils.equals(location,scheme.getString("location"))){
                            integrateEntity.addOrgSchemePair(orgId, orgRangeNum.get(orgId), schemeId,cell.getValue().getString("number"));
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断方案是否在目标场景范围内
     * @param schemeIds
     * @param scenarioNum
     * @return
     */
    private Set<Long> filterByScenario(List<Long> schemeIds,String scenarioNum) {
        // Returns the union of two sources: schemes with a single-member mapping whose target
        // member number matches the scenario, and schemes with a dimension mapping whose default
        // target member number equals it.
        Set<Long> result = new HashSet<>();
        QFBuilder qfb = new QFBuilder();
        qfb.add("schemeid","in",schemeIds);
        qfb.add("targmembnumber","in",scenarioNum);
        DynamicObject[] singMaps = BusinessDataServiceHelper.load("bcm_issinglemap", "schemeid.id", qfb.toArray());
        Arrays.stream(singMaps).forEach(item-> result.add(item.getLong("schemeid.id")));
        qfb.clear();
        qfb.add("scheme","in",schemeIds);
        qfb.add("isdimmaptargentry.isdimmaptargdefval.targetmemnum","=",scenarioNum);
        DynamicObject[] dimMaps = BusinessDataServiceHelper.load("bcm_isdimmap", "id,scheme.id", qfb.toArray());
        Arrays.stream(dimMaps).forEach(item-> result.add(item.getLong("scheme.id")));
        return result;
    }
}
