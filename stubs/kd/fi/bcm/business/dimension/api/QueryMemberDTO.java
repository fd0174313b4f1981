// Stand-in for the BCM product's member query parameters: model, dimension, consolidation scheme (Entity), user.
package kd.fi.bcm.business.dimension.api;

public class QueryMemberDTO {

    private String modelNum;
    private String dimNum;
    private String schemeNum;
    private Long userId;

    public String getModelNum() {
        return modelNum;
    }

    public void setModelNum(String modelNum) {
        this.modelNum = modelNum;
    }

    public String getDimNum() {
        return dimNum;
    }

    public void setDimNum(String dimNum) {
        this.dimNum = dimNum;
    }

    public String getSchemeNum() {
        return schemeNum;
    }

    public void setSchemeNum(String schemeNum) {
        this.schemeNum = schemeNum;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
