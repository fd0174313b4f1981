// Stand-in for the BCM product's spread area: its range, whether it floats (and its base points), and the
// extended model it shows, if any.
package kd.fi.bcm.spread.domain.view.builder;

import java.util.ArrayList;
import java.util.List;

import kd.fi.bcm.spread.domain.view.builder.dynamic.BasePointInfo;
import kd.fi.bcm.spread.domain.view.builder.extend.ExtendInfo;

public class PositionInfo {

    public String areaRange;
    public boolean floatPosition;
    public List<BasePointInfo> basePoints = new ArrayList<>();
    public ExtendInfo extendInfo;

    public String getAreaRange() {
        return areaRange;
    }

    public boolean isFloatPosition() {
        return floatPosition;
    }

    public List<BasePointInfo> getBasePoints() {
        return basePoints;
    }

    public ExtendInfo getExtendInfo() {
        return extendInfo;
    }
}
