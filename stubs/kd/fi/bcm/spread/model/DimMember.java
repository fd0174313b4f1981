// Stand-in for the BCM product's spread dimension member: a member number and its dimension, set on a cell.
package kd.fi.bcm.spread.model;

public class DimMember {

    public String number;
    public DimRef dimension;

    public String getNumber() {
        return number;
    }

    public DimRef getDimension() {
        return dimension;
    }

    public static class DimRef {

        public String number;

        public String getNumber() {
            return number;
        }
    }
}
