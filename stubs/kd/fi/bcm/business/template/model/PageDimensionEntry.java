// Stand-in for the BCM product's template page dimension: a dimension the report is opened on and the members to choose from.
package kd.fi.bcm.business.template.model;

import java.util.List;

public class PageDimensionEntry extends DimensionEntry {

    public PageDimensionEntry(Dimension dimension, List<Member> members) {
        super(dimension, members);
    }
}
