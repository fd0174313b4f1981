// Stand-in for the BCM product's template page dimension: a dimension the report is opened on and the members to choose from.
package kd.fi.bcm.business.template.model;

import java.util.List;

public class PageDimensionEntry {

    private final Dimension dimension;
    private final List<Member> members;

    public PageDimensionEntry(Dimension dimension, List<Member> members) {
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
