// Stand-in for the hosting platform's row collection (query results and entry collections).
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(Collection<DynamicObject> rows) {
        super(rows);
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(new DynamicObjectType(""));
        add(row);
        return row;
    }
}
