// Stand-in for the BCM product's merge check context: the execution context and the parent org
// ("parentOrg" number, else the org's parent in the entity tree).
package kd.fi.bcm.business.allinone.service.chk;

import kd.fi.bcm.business.allinone.model.ExecuteContext;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class MergeChkCheckContext extends ExecuteContext {

    private IDNumberTreeNode parentOrg;

    public static MergeChkCheckContext cast2Self(String json) {
        MergeChkCheckContext ctx = fill(new MergeChkCheckContext(), json);
        String parentNum = ctx.param.getString("parentOrg");
        ctx.parentOrg = check(parentNum == null ? ctx.getOrg().getParent() : MemberReader.findEntityMemberByNum(ctx.getModel().getNumber(), parentNum),
                parentNum == null ? ctx.getOrg().getNumber() + ".parent" : parentNum);
        return ctx;
    }

    public IDNumberTreeNode getParentOrg() {
        return parentOrg;
    }
}
