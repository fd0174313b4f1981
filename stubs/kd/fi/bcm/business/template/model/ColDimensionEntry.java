// Stand-in for the BCM product's template column dimension: a dimension on the area's columns and its members in order.
package kd.fi.bcm.business.template.model;

import java.util.List;

public class ColDimensionEntry {

    private final Dimension dimension;
    private final List<Member> members;

    public ColDimensionEntry(Dimension dimension, List<Member> members) {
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
