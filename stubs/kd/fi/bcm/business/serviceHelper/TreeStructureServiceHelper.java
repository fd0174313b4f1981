// Stand-in for the BCM product's member tree helper.
package kd.fi.bcm.business.serviceHelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bcm.common.enums.StorageTypeEnum;

public class TreeStructureServiceHelper {

    /** The stored member that a shared org member stands for (same model and number); the member itself otherwise. */
    public static long getEntityBaseMemberId(long entityId) {
        DynamicObject member = QueryServiceHelper.queryOne("bcm_entitymembertree", "model, number", new QFilter("id", "=", entityId).toArray());
        if (member == null)
            return entityId;
        DynamicObject base = QueryServiceHelper.queryOne("bcm_entitymembertree", "id", new QFilter("model", "=", member.getLong("model"))
                .and("number", "=", member.getString("number")).and("storagetype", "!=", StorageTypeEnum.SHARE.index).toArray());
        return base == null ? entityId : base.getLong("id");
    }
}
