// Stand-in for the BCM product's options of a batch creation of automatic adjusting entries.
package kd.fi.bcm.business.adjust.model;

import java.util.Set;

public class AdjustBatchCreateParam {

    private int scope;
    private boolean createAdjust;
    private boolean createElim;
    private boolean commonPaperSelected;
    private Set<Long> commonPaperIds;
    private boolean investTempSelected;
    private Set<Long> investedTemplateIds;
    private boolean invSheetPaperSelected;

    public void setScope(int scope) {
        this.scope = scope;
    }

    public boolean isCreateAdjust() {
        return createAdjust;
    }

    public void setCreateAdjust(boolean createAdjust) {
        this.createAdjust = createAdjust;
    }

    public boolean isCreateElim() {
        return createElim;
    }

    public void setCreateElim(boolean createElim) {
        this.createElim = createElim;
    }

    public void setCommonPaperSelected(boolean commonPaperSelected) {
        this.commonPaperSelected = commonPaperSelected;
    }

    public void setCommonPaperIds(Set<Long> commonPaperIds) {
        this.commonPaperIds = commonPaperIds;
    }

    public void setInvestTempSelected(boolean investTempSelected) {
        this.investTempSelected = investTempSelected;
    }

    public void setInvestedTemplateIds(Set<Long> investedTemplateIds) {
        this.investedTemplateIds = investedTemplateIds;
    }

    public void setInvSheetPaperSelected(boolean invSheetPaperSelected) {
        this.invSheetPaperSelected = invSheetPaperSelected;
    }
}
