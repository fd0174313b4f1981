// Stand-in for the BCM product's extended-model result column.
package kd.fi.bcm.business.extdata.sql;

public class EDColumn {

    private final String mdName;

    public EDColumn(String mdName) {
        this.mdName = mdName;
    }

    public String getMdName() {
        return mdName;
    }
}
