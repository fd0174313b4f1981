// Stand-in for the BCM product's member maintenance: creates and renames entity (org) members of a model in
// bcm_entitymembertree, all of a batch or none; a new member goes under its parent, in the parent's scheme.
// Each member created or updated is logged (number, name, parent).
package kd.fi.bcm.business.dimension.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bcm.business.dimension.api.CreateEntityDTO;
import kd.fi.bcm.business.dimension.api.UpdateEntityDTO;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class MemberServiceHelper {

    private static final String ENTITY = "bcm_entitymembertree";

    private static DynamicObject find(String modelNum, String number) {
        List<DynamicObject> rows = DataStore.find(ENTITY, new QFilter("model", "=", MemberReader.findModelIdByNum(modelNum)).and("number", "=", number).toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static void batchCreateEntity(String modelNum, List<CreateEntityDTO> entities) {
        Map<String, DynamicObject> created = new LinkedHashMap<>();
        for (CreateEntityDTO dto : entities) {
            if (dto.getNumber() == null || created.containsKey(dto.getNumber()) || find(modelNum, dto.getNumber()) != null)
                throw new KDBizException(String.format("entity %s exists or has no number.", dto.getNumber()));
            DynamicObject parent = created.containsKey(dto.getParentNumber()) ? created.get(dto.getParentNumber()) : find(modelNum, dto.getParentNumber());
            if (parent == null)
                throw new KDBizException(String.format("parent entity %s not exists.", dto.getParentNumber()));
            DynamicObject row = new DynamicObject(parent.getDynamicObjectType());
            row.set("id", DataStore.newId());
            row.set("model", parent.get("model"));
            row.set("dimension", parent.get("dimension"));
            row.set("cslscheme", parent.get("cslscheme"));
            row.set("number", dto.getNumber());
            row.set("name", dto.getName());
            row.set("parent", parent.getLong("id"));
            row.set("longnumber", new IDNumberTreeNode(parent, ENTITY).getLongNumber() + "!" + dto.getNumber());
            row.set("storagetype", 1L);
            row.set("creator", RequestContext.get().getCurrUserId());
            created.put(dto.getNumber(), row);
        }
        SaveServiceHelper.save(created.values().toArray(new DynamicObject[0]));
        created.values().forEach(row -> log("created", row));
    }

    private static void log(String done, DynamicObject row) {
        List<DynamicObject> parent = DataStore.find(ENTITY, new QFilter("id", "=", row.getLong("parent")).toArray());
        LogFactory.getLog(MemberServiceHelper.class).warn(String.format("%s entity %s, name %s, parent %s", done, row.getString("number"),
                row.getString("name"), parent.isEmpty() ? "" : parent.get(0).getString("number")));
    }

    public static void batchUpdateEntity(String modelNum, List<UpdateEntityDTO> entities) {
        List<DynamicObject> rows = new ArrayList<>();
        for (UpdateEntityDTO dto : entities) {
            DynamicObject row = find(modelNum, dto.getNumber());
            if (row == null)
                throw new KDBizException(String.format("entity %s not exists.", dto.getNumber()));
            row.set("name", dto.getName());
            row.set("modifier", RequestContext.get().getCurrUserId());
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
        rows.forEach(row -> log("updated", row));
    }
}
