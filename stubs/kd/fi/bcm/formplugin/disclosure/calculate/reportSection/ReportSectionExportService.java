// Stand-in for the BCM product's report section export, loaded by name: a report section is a
// bcm_component_info row (model, selectedarea, rptdata the spread, pagedim the JSON of dimension -> member);
// its selected area is given as rows of cells, with the cube's sums for the cells that carry members.
package kd.fi.bcm.formplugin.disclosure.calculate.reportSection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.cache.MemberReader;
import kd.fi.bcm.common.util.ExcelUtils;
import kd.fi.bcm.common.util.LongUtil;
import kd.fi.bcm.common.util.Point;
import kd.fi.bcm.formplugin.report.querydata.ReportDataQueryService;
import kd.fi.bcm.spread.domain.view.JsonSerializerUtil;
import kd.fi.bcm.spread.domain.view.SpreadManager.Cell;
import kd.fi.bcm.spread.model.DimMember;

public class ReportSectionExportService {

    /** The selected area with the cube's data for the section's page members, overridden by the call's pageDim. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> getExcelDataByInvoke(Map<String, Object> params) {
        DynamicObject section = section(params);
        Map<String, String> page = new LinkedHashMap<>();
        if (section.getString("pagedim") != null)
            page.putAll(JSON.parseObject(section.getString("pagedim"), Map.class));
        if (params.get("pageDim") != null)
            page.putAll(JSON.parseObject(params.get("pageDim").toString(), Map.class));
        String modelNum = MemberReader.findModelNumberById(section.getLong("model"));
        return excel(section, c -> {
            if (dims(c).isEmpty())
                return c.v;
            Map<String, String> members = new LinkedHashMap<>(page);
            dims(c).forEach(m -> members.put(m.getDimension().getNumber(), m.getNumber()));
            return ReportDataQueryService.sum(modelNum, members);
        });
    }

    /** The selected area as laid out: each cell's text, or its members' numbers joined by '#'. */
    public Map<String, Object> getTemplateExcelByInvoke(Map<String, Object> params) {
        return excel(section(params), c -> dims(c).isEmpty() ? c.v : dims(c).stream().map(DimMember::getNumber).collect(Collectors.joining("#")));
    }

    private static DynamicObject section(Map<String, Object> params) {
        List<DynamicObject> rows = DataStore.find("bcm_component_info", new QFilter("id", "=", LongUtil.toLong(params.get("componentId"))).toArray());
        if (rows.isEmpty())
            throw new KDBizException("report section " + params.get("componentId") + " does not exist.");
        return rows.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<DimMember> dims(Cell cell) {
        Object dims = cell.getUserObject("KEY_DIM_FLAG");
        return dims == null ? Collections.emptyList() : (List<DimMember>) dims;
    }

    private static Map<String, Object> excel(DynamicObject section, Function<Cell, Object> value) {
        String area = section.getString("selectedarea");
        Point start = ExcelUtils.pos2Point(area.split(":")[0]);
        Point end = ExcelUtils.pos2Point(area.split(":")[1]);
        List<List<Object>> rows = new ArrayList<>();
        for (int r = start.y; r <= end.y; r++)
            rows.add(new ArrayList<>(Collections.nCopies(end.x - start.x + 1, null)));
        JsonSerializerUtil.toSpreadManager(section.getString("rptdata")).getBook().getSheet(0)
                .iteratorRangeCells(start.y, end.y, start.x, end.x, c -> rows.get(c.r - start.y).set(c.c - start.x, value.apply(c)));
        Map<String, Object> excel = new LinkedHashMap<>();
        excel.put("area", area);
        excel.put("rows", rows);
        return excel;
    }
}
