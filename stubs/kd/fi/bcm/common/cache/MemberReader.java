// Stand-in for the BCM product's member cache: models, dimensions and members read from the store
// (bcm_model, bcm_dimension and each dimension's member tree entity).
package kd.fi.bcm.common.cache;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class MemberReader {

    /** Member tree entity of each system dimension; other dimensions name theirs in bcm_dimension.membermodel. */
    public static String getMemberEntity(Object model, String dimNum) {
        switch (dimNum) {
            case "Entity":
                return "bcm_entitymembertree";
            case "Scenario":
                return "bcm_scenemembertree";
            case "Year":
                return "bcm_fymembertree";
            case "Period":
                return "bcm_periodmembertree";
            case "Currency":
                return "bcm_currencymembertree";
            default:
                DynamicObject dim = one("bcm_dimension", new QFilter("model", "=", modelId(model)).and("number", "=", dimNum));
                return dim == null ? null : dim.getString("membermodel");
        }
    }

    private static DynamicObject one(String entity, QFilter filter) {
        List<DynamicObject> rows = DataStore.find(entity, filter.toArray());
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static Long modelId(Object model) {
        return model instanceof String ? findModelIdByNum((String) model) : (Long) model;
    }

    private static IDNumberTreeNode find(Object model, String entity, String field, Object value) {
        if (entity == null)
            return IDNumberTreeNode.NotFoundTreeNode;
        DynamicObject row = one(entity, new QFilter("model", "=", modelId(model)).and(field, "=", value));
        return row == null ? IDNumberTreeNode.NotFoundTreeNode : new IDNumberTreeNode(row, entity);
    }

    public static Long findModelIdByNum(String number) {
        DynamicObject model = one("bcm_model", new QFilter("number", "=", number));
        return model == null ? 0L : model.getLong("id");
    }

    public static Long findModelIdByShowNum(String showNumber) {
        DynamicObject model = one("bcm_model", new QFilter("shownumber", "=", showNumber));
        return model == null ? 0L : model.getLong("id");
    }

    public static String findModelNumberById(Long modelId) {
        DynamicObject model = one("bcm_model", new QFilter("id", "=", modelId));
        return model == null ? null : model.getString("number");
    }

    public static String findModelNumberByShowNum(String showNumber) {
        return findModelNumberById(findModelIdByShowNum(showNumber));
    }

    public static Long getDimensionIdByNum(Long modelId, String dimNum) {
        DynamicObject dim = one("bcm_dimension", new QFilter("model", "=", modelId).and("number", "=", dimNum));
        return dim == null ? 0L : dim.getLong("id");
    }

    /** A system dimension's row names its member tree entity in membermodel too, as the product's rows do. */
    public static DynamicObject getDimensionDynById(Long dimId) {
        DynamicObject dim = one("bcm_dimension", new QFilter("id", "=", dimId));
        if (dim != null && dim.getString("membermodel") == null)
            dim.set("membermodel", getMemberEntity(dim.getLong("model"), dim.getString("number")));
        return dim;
    }

    public static Map<String, DynamicObject> getDimDyoByModelId(Long modelId) {
        Map<String, DynamicObject> dims = new LinkedHashMap<>();
        DataStore.find("bcm_dimension", new QFilter("model", "=", modelId).toArray()).forEach(d -> dims.put(d.getString("number"), d));
        return dims;
    }

    public static IDNumberTreeNode findMemberById(Long modelId, String entity, Long id) {
        return find(modelId, entity, "id", id);
    }

    public static IDNumberTreeNode findMemberByNumber(String modelNum, String dimNum, String number) {
        return find(modelNum, getMemberEntity(modelNum, dimNum), "number", number);
    }

    public static IDNumberTreeNode findMemberByLongNumber(String modelNum, String dimNum, String longNumber) {
        return find(modelNum, getMemberEntity(modelNum, dimNum), "longnumber", longNumber);
    }

    public static IDNumberTreeNode findEntityMemberById(Object model, Long id) {
        return find(model, "bcm_entitymembertree", "id", id);
    }

    public static IDNumberTreeNode findEntityMemberByNum(String modelNum, String number) {
        return find(modelNum, "bcm_entitymembertree", "number", number);
    }

    public static IDNumberTreeNode findScenaMemberById(Object model, Long id) {
        return find(model, "bcm_scenemembertree", "id", id);
    }

    public static IDNumberTreeNode findScenaMemberByNum(String modelNum, String number) {
        return find(modelNum, "bcm_scenemembertree", "number", number);
    }

    public static IDNumberTreeNode findFyMemberById(Object model, Long id) {
        return find(model, "bcm_fymembertree", "id", id);
    }

    public static IDNumberTreeNode findFyMemberByNum(String modelNum, String number) {
        return find(modelNum, "bcm_fymembertree", "number", number);
    }

    public static IDNumberTreeNode findPeriodMemberById(Object model, Long id) {
        return find(model, "bcm_periodmembertree", "id", id);
    }

    public static IDNumberTreeNode findPeriodMemberByNum(String modelNum, String number) {
        return find(modelNum, "bcm_periodmembertree", "number", number);
    }

    public static IDNumberTreeNode findCurrencyMemberByNum(String modelNum, String number) {
        return find(modelNum, "bcm_currencymembertree", "number", number);
    }

    /** Dimension short number (bcm_dimension.shortnumber) -> dimension number, for the model's dimensions. */
    public static Map<String, String> getDimensionShortNumber2NumberMap(String modelNum) {
        Map<String, String> map = new LinkedHashMap<>();
        getDimDyoByModelId(findModelIdByNum(modelNum)).forEach((number, dim) -> map.put(dim.getString("shortnumber"), number));
        return map;
    }
}
