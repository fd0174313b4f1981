// Stand-in for the BCM product's report data of one template and org: the page and view members and,
// per area, its columns and rows of data.
package kd.fi.bcm.formplugin.report.querydata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportQueryRowResult {

    private final Map<String, String> pageDims;
    private final Map<String, String> viewDims;
    private final List<PositionRowDataInfo> areaInfos = new ArrayList<>();

    public ReportQueryRowResult(Map<String, String> pageDims, Map<String, String> viewDims) {
        this.pageDims = pageDims;
        this.viewDims = viewDims;
    }

    public Map<String, String> getPageDims() {
        return pageDims;
    }

    public Map<String, String> getViewDims() {
        return viewDims;
    }

    public List<PositionRowDataInfo> getAreaInfos() {
        return areaInfos;
    }

    /** An area: row dimensions first, then one data column per column-member combination (or per extended column). */
    public static class PositionRowDataInfo {

        private final String areaType;
        private final String extModel;
        private final List<String> rowDims;
        private final List<String> colDims;
        private final List<List<Object>> dataColFields;
        private final List<List<Object>> allDatas;

        public PositionRowDataInfo(String areaType, String extModel, List<String> rowDims, List<String> colDims,
                List<List<Object>> dataColFields, List<List<Object>> allDatas) {
            this.areaType = areaType;
            this.extModel = extModel;
            this.rowDims = rowDims;
            this.colDims = colDims;
            this.dataColFields = dataColFields;
            this.allDatas = allDatas;
        }

        public String getAreaType() {
            return areaType;
        }

        public String getExtModel() {
            return extModel;
        }

        public List<String> getRowDims() {
            return rowDims;
        }

        public List<String> getColDims() {
            return colDims;
        }

        public List<List<Object>> getDataColFields() {
            return dataColFields;
        }

        public List<List<Object>> getAllDatas() {
            return allDatas;
        }
    }
}
