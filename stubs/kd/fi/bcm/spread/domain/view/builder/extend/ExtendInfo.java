// Stand-in for the BCM product's extended-model area: the extended model, its columns (dimensions and
// extended fields) and the float dimensions among them.
package kd.fi.bcm.spread.domain.view.builder.extend;

import java.util.ArrayList;
import java.util.List;

public class ExtendInfo {

    public String extModelNumber;
    public List<String> cols = new ArrayList<>();
    public List<String> floatDimNums = new ArrayList<>();

    public String getExtModelNumber() {
        return extModelNumber;
    }

    public List<String> getCols() {
        return cols;
    }

    public List<String> getFloatDimNums() {
        return floatDimNums;
    }
}
