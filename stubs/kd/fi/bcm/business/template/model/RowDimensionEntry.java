// Stand-in for the BCM product's template row dimension: a dimension on the area's rows and its members in order.
package kd.fi.bcm.business.template.model;

import java.util.List;

public class RowDimensionEntry {

    private final Dimension dimension;
    private final List<Member> members;

    public RowDimensionEntry(Dimension dimension, List<Member> members) {
        this.dimension = dimension;
        this.members = members;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public List<Member> getMembers() {
        return members;
    }
}
