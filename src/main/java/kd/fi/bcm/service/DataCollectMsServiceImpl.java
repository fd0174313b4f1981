/*
 * Runs a data collection for one model, fiscal year, period and scenario, named by number in a
 * JSON request. It resolves those numbers to ids and picks template versions valid for the year
 * and period. It picks storage-type orgs, keeps only the org-to-template pairs from template
 * distribution whose org is among them, and passes that multimap in a DCContext to
 * DataCollectService. Sorting and re-collection are switched on for each run.
 */
package kd.fi.bcm.service;

import com.google.common.collect.HashMultimap;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.business.model.SimpleItem;
import kd.fi.bcm.business.util.TemplateDistributionOrgUtil;
import kd.fi.bcm.business.util.TemplateUtil;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.enums.StorageTypeEnum;
import kd.fi.bcm.common.util.ObjectSerialUtil;
import kd.fi.bcm.spread.datacollect.DCContext;
import kd.fi.bcm.spread.datacollect.DataCollectService;

public class DataCollectMsServiceImpl implements DataCollectMsService{
    @Override
    public void dataCollect(String paramJson) {


        Map<String, String> argsMap = ObjectSerialUtil.parseObject(paramJson, Map.class);
        // The model value is replaced in the map with the model number found from its show number;
        // a missing model key yields null here.
        String modelNum = argsMap.computeIfPresent("model", (k,v)-> MemberReader.findModelNumberByShowNum(v));
        long modelId = MemberReader.findModelIdByNum(modelNum);
        String fy = argsMap.get("fy");
        String period = argsMap.get("period");
        String scenario = argsMap.get("scenario");
        IDNumberTreeNode fyNode = MemberReader.findFyMemberByNum(modelNum, fy);
        IDNumberTreeNode periodNode = MemberReader.findPeriodMemberByNum(modelNum, period);
        IDNumberTreeNode sceneNode = MemberReader.findScenaMemberByNum(modelNum, scenario);
        Long fyId = fyNode.getId();
        Long periodId = periodNode.getId();
        // A missing org or template value becomes an empty string before JSON parsing; getOrgIds
        // and getTemplateVersionIds treat a null or empty list as meaning all.
        String org = argsMap.get("org")==null?"":String.valueOf(argsMap.get("org")) ;
        String template = argsMap.get("template")==null?"":String.valueOf(argsMap.get("template"));
        List<String> orgNums = ObjectSerialUtil.parseObject(org, List.class);
        List<String> templateNums = ObjectSerialUtil.parseObject(template, List.class);
        Map<Long, Long> rightTmp2VerIds = getTemplateVersionIds(modelId, fyId, periodId, templateNums);
        Set<Long> orgids = getOrgIds(orgNums, modelId);
        // Distribution is looked up by the resolved template version ids, and an empty set is
        // passed as the last argument.
        Map<Long, Set<Long>> orgMap = TemplateDistributionOrgUtil.getTemplate2OrgMapOfDispense(modelId, rightTmp2VerIds.values().stream().collect(Collectors.toSet()), new HashSet<>());
        HashMultimap<Long, Long> multimap = HashMultimap.create();
        for(Map.Entry<Long, Set<Long>> entry:orgMap.entrySet()){
            long templateId = entry.getKey();
            for(long  orgId:entry.getValue()){
                // Orgs outside the requested or storage-type set are dropped, so the multimap maps
                // each kept org to every template distributed to it.
                if(orgids.contains(orgId)){
                    multimap.put(orgId,templateId);
                }
            }
        }
        DCContext ctx = new DCContext(SimpleItem.newOne(modelId, modelNum), SimpleItem.newOne(sceneNode.getId(), scenario),
                SimpleItem.newOne(fyId,fy), SimpleItem.newOne(periodId,period),multimap);
        ctx.setSort(true);
        ctx.setReCollect(true);
        // Passing null for the selected row, along with sort and re-collect set, configures the
        // run over the whole org and template multimap.
        ctx.setRealSelectRow(null);
        DataCollectService service = new DataCollectService(ctx);
        service.excute();

    }

    private Map<Long, Long> getTemplateVersionIds(long modelId, Long fyId, Long periodId, List<String> templateNums){
        Set<Long> templateids = new HashSet<>(16);
        // Named templates are looked up by number; with no names, every dispensed template of the
        // model is used instead.
        if (templateNums != null && !templateNums.isEmpty()){
            DynamicObjectCollection temps = TemplateUtil.getTempByNumber(templateNums, modelId, "id");
            templateids = temps.stream().map(t -> t.getLong("id")).collect(Collectors.toSet());
        }else{
            templateids = TemplateDistributionOrgUtil.getDispenseTemplateIds(modelId);
        }

        // Maps each template id to the version id valid for the given year and period; only the
        // values are used by the caller.
        return TemplateUtil.getRightTplIdByVersioned(modelId, fyId , periodId, templateids);
    }

    private Set<Long> getOrgIds(List<String> orgNums, long modelId){
        QFilter modelQF = new QFilter("model.id", "=", modelId);
        if(orgNums != null && !orgNums.isEmpty()){
            QFilter orgFilter = new QFilter("number", "in", orgNums);
            modelQF.and(orgFilter);
        }
        // Only members with storage type STORAGE are returned, whether or not specific org numbers
        // were requested.
        QFilter typeQF = new QFilter("storagetype", "=",StorageTypeEnum.STORAGE.getOIndex());
        DynamicObjectCollection dys = QueryServiceHelper.query("bcm_entitymembertree", "id", new QFilter[]{modelQF, typeQF});
        Set<Long> orgids = new HashSet<>(16);
        for(DynamicObject dy :dys){
            orgids.add(dy.getLong("id"));
        }
        return orgids;
    }
}
