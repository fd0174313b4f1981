// Stand-in for the BCM product's entity (org) member change: the member's number, its new name, applicant user.
package kd.fi.bcm.business.dimension.api;

public class UpdateEntityDTO {

    private String number;
    private String name;
    private Long applicantId;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getApplicantId() {
        return applicantId;
    }

    public void setApplicantId(Long applicantId) {
        this.applicantId = applicantId;
    }
}
