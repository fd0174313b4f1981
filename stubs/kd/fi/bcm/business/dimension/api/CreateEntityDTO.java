// Stand-in for the BCM product's new entity (org) member: number, name, parent member number, applicant user.
package kd.fi.bcm.business.dimension.api;

public class CreateEntityDTO extends UpdateEntityDTO {

    private String parentNumber;

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }
}
