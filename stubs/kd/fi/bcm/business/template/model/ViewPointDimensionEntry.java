// Stand-in for the BCM product's template view point: a (hidden) dimension fixed to one member.
package kd.fi.bcm.business.template.model;

public class ViewPointDimensionEntry {

    private final Member member;

    public ViewPointDimensionEntry(Member member) {
        this.member = member;
    }

    public Member getMember() {
        return member;
    }
}
