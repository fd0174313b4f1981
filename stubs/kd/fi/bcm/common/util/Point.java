// Stand-in for the BCM product's sheet point: x is the column, y the row, both from 0.
package kd.fi.bcm.common.util;

public class Point {

    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
