// Stand-in for the BCM product's report data engine: for each template and org, each area of the template's
// spread gets its data: a dimension area sums the cube's facts (OlapServiceHelper) for every row and column
// member combination; an extended-model area lists the extended data (ExtDataServiceHelper) of the org.
package kd.fi.bcm.formplugin.report.querydata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.business.extdata.ExtDataServiceHelper;
import kd.fi.bcm.business.extdata.sql.EDColumn;
import kd.fi.bcm.business.extdata.sql.EDResultSet;
import kd.fi.bcm.business.extdata.sql.EdQueryComInfo;
import kd.fi.bcm.business.serviceHelper.OlapServiceHelper;
import kd.fi.bcm.business.sql.Row;
import kd.fi.bcm.business.sql.SQLBuilder;
import kd.fi.bcm.business.template.model.AreaRangeEntry;
import kd.fi.bcm.business.template.model.Member;
import kd.fi.bcm.business.template.model.TemplateModel;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.reportenum.ReportAreaEnum;
import kd.fi.bcm.spread.domain.view.JsonSerializerUtil;
import kd.fi.bcm.spread.domain.view.builder.PositionInfo;
import kd.fi.bcm.spread.domain.view.builder.extend.ExtendInfo;

public class ReportDataQueryService {

    public List<ReportQueryRowResult> getReportRowData(ReportRowDataQueryParam param) {
        Long modelId = MemberReader.findModelIdByShowNum(param.modelNum);
        String modelNum = MemberReader.findModelNumberById(modelId);
        List<ReportQueryRowResult> results = new ArrayList<>();
        for (String tmp : param.tmps) {
            TemplateModel template = new TemplateModel(DataStore.find("bcm_templateentity",
                    new QFilter("model", "=", modelId).and("number", "=", tmp).toArray()).get(0));
            Set<PositionInfo> positions = JsonSerializerUtil.toSpreadManager(template.getRptData()).getAreaManager().getPostionInfoSet();
            for (String org : param.orgs) {
                Map<String, String> pageDims = new LinkedHashMap<>(Map.of("Entity", org));
                Map<String, String> viewDims = new LinkedHashMap<>();
                template.getViewPointDimensionEntries().forEach(v -> viewDims.put(v.getMember().getDimension().getNumber(), v.getMember().getNumber()));
                String[][] fixed = { { "Scenario", param.sceneNum }, { "Year", param.year }, { "Period", param.period }, { "Currency", param.currency } };
                for (String[] dim : fixed)
                    if (dim[1] != null)
                        viewDims.put(dim[0], dim[1]);
                viewDims.putAll(param.dim2Mems);
                ReportQueryRowResult result = new ReportQueryRowResult(pageDims, viewDims);
                Map<String, String> members = new LinkedHashMap<>(viewDims);
                members.putAll(pageDims);
                for (PositionInfo position : positions) {
                    if (position.getExtendInfo() != null)
                        result.getAreaInfos().add(extendArea(param, position.getExtendInfo(), members, modelId));
                    else if (template.findAreaByArea(position.getAreaRange()) != null)
                        result.getAreaInfos().add(dimArea(modelNum, template.findAreaByArea(position.getAreaRange()), members));
                }
                results.add(result);
            }
        }
        return results;
    }

    private ReportQueryRowResult.PositionRowDataInfo dimArea(String modelNum, AreaRangeEntry area, Map<String, String> members) {
        List<String> rowDims = area.getRowDimEntries().stream().map(e -> e.getDimension().getNumber()).collect(Collectors.toList());
        List<String> colDims = area.getColDimEntries().stream().map(e -> e.getDimension().getNumber()).collect(Collectors.toList());
        List<List<Member>> rows = combine(area.getRowDimEntries().stream().map(e -> e.getMembers()).collect(Collectors.toList()));
        List<List<Member>> cols = combine(area.getColDimEntries().stream().map(e -> e.getMembers()).collect(Collectors.toList()));
        List<List<Object>> fields = new ArrayList<>();
        rowDims.forEach(d -> fields.add(List.<Object>of(d)));
        cols.forEach(c -> fields.add(c.stream().map(m -> (Object) m.getNumber()).collect(Collectors.toList())));
        List<List<Object>> datas = new ArrayList<>();
        for (List<Member> row : rows) {
            List<Object> data = row.stream().map(m -> (Object) (m.getNumber() + "|" + m.getName())).collect(Collectors.toList());
            for (List<Member> col : cols) {
                Map<String, String> cell = new LinkedHashMap<>(members);
                row.forEach(m -> cell.put(m.getDimension().getNumber(), m.getNumber()));
                col.forEach(m -> cell.put(m.getDimension().getNumber(), m.getNumber()));
                data.add(sum(modelNum, cell));
            }
            datas.add(data);
        }
        return new ReportQueryRowResult.PositionRowDataInfo(ReportAreaEnum.DIM.getNumber(), null, rowDims, colDims, fields, datas);
    }

    /** Every combination of one member per dimension, the first dimension varying slowest. */
    private static List<List<Member>> combine(List<List<Member>> dims) {
        List<List<Member>> combos = new ArrayList<>(List.of(List.of()));
        for (List<Member> dim : dims) {
            List<List<Member>> next = new ArrayList<>();
            for (List<Member> combo : combos)
                for (Member member : dim) {
                    List<Member> longer = new ArrayList<>(combo);
                    longer.add(member);
                    next.add(longer);
                }
            combos = next;
        }
        return combos;
    }

    /** The sum of the cube's FMONEY over the facts of these members, null when there are none. */
    public static Object sum(String modelNum, Map<String, String> members) {
        SQLBuilder sql = new SQLBuilder(modelNum);
        sql.addMeasures("FMONEY");
        members.forEach(sql::addFilter);
        Row[] rows = OlapServiceHelper.queryData(sql).getRows();
        return rows.length == 0 ? null : rows[0].getOriginalValue("FMONEY");
    }

    private ReportQueryRowResult.PositionRowDataInfo extendArea(ReportRowDataQueryParam param, ExtendInfo extend, Map<String, String> members, Long modelId) {
        Set<String> dims = MemberReader.getDimDyoByModelId(modelId).keySet();
        EdQueryComInfo info = new EdQueryComInfo(param.modelNum, null, extend.getExtModelNumber());
        info.setDimselects(extend.getCols().stream().filter(dims::contains).toArray(String[]::new));
        info.setExtselects(extend.getCols().stream().filter(c -> !dims.contains(c)).toArray(String[]::new));
        for (String dim : Arrays.asList("Entity", "Scenario", "Year", "Period"))
            if (members.get(dim) != null)
                info.addDimFilter(dim, new String[] { members.get(dim) });
        EDResultSet rs = ExtDataServiceHelper.queryData(info);
        List<String> columns = rs.getColMetaDatas().stream().map(EDColumn::getMdName).collect(Collectors.toList());
        List<List<Object>> datas = new ArrayList<>();
        rs.iteratorRows(row -> datas.add(columns.stream().map(c -> (Object) row.getString(c)).collect(Collectors.toList())));
        return new ReportQueryRowResult.PositionRowDataInfo(ReportAreaEnum.EXTEND.getNumber(), extend.getExtModelNumber(), List.of(), List.of(),
                columns.stream().map(c -> List.<Object>of(c)).collect(Collectors.toList()), datas);
    }
}
