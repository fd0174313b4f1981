// Stand-in for the BCM product's disclosure member helper: members read through MemberReader.
package kd.fi.bcm.business.disclosure;

import kd.fi.bcm.business.disclosure.model.BCMMemberTreeNode;
import kd.fi.bcm.common.cache.IDNumberTreeNode;
import kd.fi.bcm.common.cache.MemberReader;

public class BCMMemberHelper {

    /** The member, or null when the model's dimension has none of that number. */
    public static BCMMemberTreeNode findMemberByNumber(String modelNum, String dimNum, String number) {
        IDNumberTreeNode node = MemberReader.findMemberByNumber(modelNum, dimNum, number);
        return node == IDNumberTreeNode.NotFoundTreeNode ? null : new BCMMemberTreeNode(node, dimNum);
    }
}
