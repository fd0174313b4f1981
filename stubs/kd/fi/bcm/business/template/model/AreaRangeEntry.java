// Stand-in for the BCM product's template area: its range and its row and column dimensions.
package kd.fi.bcm.business.template.model;

import java.util.List;

public class AreaRangeEntry {

    private final String areaRange;
    private final List<RowDimensionEntry> rowDimEntries;
    private final List<ColDimensionEntry> colDimEntries;

    public AreaRangeEntry(String areaRange, List<RowDimensionEntry> rowDimEntries, List<ColDimensionEntry> colDimEntries) {
        this.areaRange = areaRange;
        this.rowDimEntries = rowDimEntries;
        this.colDimEntries = colDimEntries;
    }

    public String getAreaRange() {
        return areaRange;
    }

    public List<RowDimensionEntry> getRowDimEntries() {
        return rowDimEntries;
    }

    public List<ColDimensionEntry> getColDimEntries() {
        return colDimEntries;
    }
}
