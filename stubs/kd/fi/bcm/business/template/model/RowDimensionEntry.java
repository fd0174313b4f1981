// Stand-in for the BCM product's template row dimension: a dimension on the area's rows and its members in order.
package kd.fi.bcm.business.template.model;

import java.util.List;

public class RowDimensionEntry extends DimensionEntry {

    public RowDimensionEntry(Dimension dimension, List<Member> members) {
        super(dimension, members);
    }
}
