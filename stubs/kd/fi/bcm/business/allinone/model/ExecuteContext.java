// Stand-in for the BCM product's intelligent-consolidation execution context, read from JSON member numbers:
// {"model", "scenario", "year", "period", "org", "currency"}; an unknown model or member is refused.
package kd.fi.bcm.business.allinone.model;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class ExecuteContext {

    protected JSONObject param;
    private IDNumberTreeNode model;
    private IDNumberTreeNode scenario;
    private IDNumberTreeNode year;
    private IDNumberTreeNode period;
    private IDNumberTreeNode org;
    private String currencyNum;

    public static ExecuteContext cast2Self(String json) {
        return fill(new ExecuteContext(), json);
    }

    protected static <T extends ExecuteContext> T fill(T self, String json) {
        ExecuteContext ctx = self;
        JSONObject p = JSON.parseObject(json);
        String modelNum = p.getString("model");
        List<DynamicObject> models = DataStore.find("bcm_model", new QFilter("number", "=", modelNum).toArray());
        ctx.param = p;
        ctx.model = check(models.isEmpty() ? IDNumberTreeNode.NotFoundTreeNode : new IDNumberTreeNode(models.get(0), "bcm_model"), modelNum);
        ctx.scenario = check(MemberReader.findScenaMemberByNum(modelNum, p.getString("scenario")), p.getString("scenario"));
        ctx.year = check(MemberReader.findFyMemberByNum(modelNum, p.getString("year")), p.getString("year"));
        ctx.period = check(MemberReader.findPeriodMemberByNum(modelNum, p.getString("period")), p.getString("period"));
        ctx.org = check(MemberReader.findEntityMemberByNum(modelNum, p.getString("org")), p.getString("org"));
        ctx.currencyNum = p.getString("currency");
        return self;
    }

    protected static IDNumberTreeNode check(IDNumberTreeNode node, String number) {
        if (node == null || node == IDNumberTreeNode.NotFoundTreeNode)
            throw new KDBizException(String.format("成员%s不存在。", number));
        return node;
    }

    public IDNumberTreeNode getModel() {
        return model;
    }

    public IDNumberTreeNode getScenario() {
        return scenario;
    }

    public IDNumberTreeNode getYear() {
        return year;
    }

    public IDNumberTreeNode getPeriod() {
        return period;
    }

    public IDNumberTreeNode getOrg() {
        return org;
    }

    public String getCurrencyNum() {
        return currencyNum;
    }
}
