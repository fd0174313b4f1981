// Stand-in for the BCM product's template column dimension: a dimension on the area's columns and its members in order.
package kd.fi.bcm.business.template.model;

import java.util.List;

public class ColDimensionEntry extends DimensionEntry {

    public ColDimensionEntry(Dimension dimension, List<Member> members) {
        super(dimension, members);
    }
}
