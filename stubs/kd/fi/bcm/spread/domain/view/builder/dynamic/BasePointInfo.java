// Stand-in for the BCM product's float base point: the range a float area grows into.
package kd.fi.bcm.spread.domain.view.builder.dynamic;

public class BasePointInfo {

    public String dynaRange;

    public String getDynaRange() {
        return dynaRange;
    }
}
