// Stand-in for the BCM product's report template, read from a bcm_templateentity row: id, number, model,
// rptdata (the spread), areas [{area, rowdims [{dim, members}], coldims [{dim, members}]}],
// pagedims [{dim, members, range}] and viewpoints [{dim, member}]; members are comma-separated numbers.
package kd.fi.bcm.business.template.model;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bcm.common.cache.MemberReader;

public class TemplateModel {

    private final DynamicObject row;
    private final Long modelId;
    private final List<AreaRangeEntry> areas = new ArrayList<>();
    private final List<PageDimensionEntry> pageDimensionEntries = new ArrayList<>();
    private final List<ViewPointDimensionEntry> viewPointDimensionEntries = new ArrayList<>();

    public TemplateModel(DynamicObject row) {
        this.row = row;
        this.modelId = row.getLong("model");
        for (DynamicObject area : row.getDynamicObjectCollection("areas")) {
            List<RowDimensionEntry> rows = new ArrayList<>();
            area.getDynamicObjectCollection("rowdims").forEach(d -> rows.add(new RowDimensionEntry(dimension(d), members(d, "members"))));
            List<ColDimensionEntry> cols = new ArrayList<>();
            area.getDynamicObjectCollection("coldims").forEach(d -> cols.add(new ColDimensionEntry(dimension(d), members(d, "members"))));
            areas.add(new AreaRangeEntry(area.getString("area"), rows, cols));
        }
        row.getDynamicObjectCollection("pagedims").forEach(d -> pageDimensionEntries.add(new PageDimensionEntry(dimension(d), members(d, "members"))));
        row.getDynamicObjectCollection("viewpoints").forEach(d -> viewPointDimensionEntries.add(new ViewPointDimensionEntry(members(d, "member").get(0))));
    }

    private Dimension dimension(DynamicObject entry) {
        return new Dimension(modelId, entry.getString("dim"));
    }

    private List<Member> members(DynamicObject entry, String field) {
        Dimension dimension = dimension(entry);
        String modelNum = MemberReader.findModelNumberById(modelId);
        List<Member> members = new ArrayList<>();
        for (String number : entry.getString(field).split(","))
            members.add(new Member(MemberReader.findMemberByNumber(modelNum, dimension.getNumber(), number.trim()), dimension,
                    entry.get("range") == null ? 10 : entry.getInt("range")));
        return members;
    }

    public String getNumber() {
        return row.getString("number");
    }

    public Long getModelId() {
        return modelId;
    }

    public String getRptData() {
        return row.getString("rptdata");
    }

    public AreaRangeEntry findAreaByArea(String area) {
        return areas.stream().filter(a -> a.getAreaRange().equals(area)).findFirst().orElse(null);
    }

    public List<PageDimensionEntry> getPageDimensionEntries() {
        return pageDimensionEntries;
    }

    public List<ViewPointDimensionEntry> getViewPointDimensionEntries() {
        return viewPointDimensionEntries;
    }
}
