// Stand-in for the BCM product's id-number pair.
package kd.fi.bcm.business.model;

public class SimpleItem {

    public final long id;
    public final String number;

    private SimpleItem(long id, String number) {
        this.id = id;
        this.number = number;
    }

    public static SimpleItem newOne(long id, String number) {
        return new SimpleItem(id, number);
    }
}
