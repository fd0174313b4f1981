// Stand-in helper of the BCM product's template dimension entries: a dimension and its members in order.
package kd.fi.bcm.business.template.model;

import java.util.List;

public abstract class DimensionEntry {

    private final Dimension dimension;
    private final List<Member> members;

    protected DimensionEntry(Dimension dimension, List<Member> members) {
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
