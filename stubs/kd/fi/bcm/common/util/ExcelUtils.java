// Stand-in for the BCM product's sheet position helper: "B3" is column 1, row 2; an area is "A1:C5".
package kd.fi.bcm.common.util;

public class ExcelUtils {

    public static Point pos2Point(String pos) {
        int i = 0;
        int x = 0;
        for (; i < pos.length() && Character.isLetter(pos.charAt(i)); i++)
            x = x * 26 + Character.toUpperCase(pos.charAt(i)) - 'A' + 1;
        return new Point(x - 1, Integer.parseInt(pos.substring(i)) - 1);
    }

    public static String xy2Pos(int x, int y) {
        StringBuilder col = new StringBuilder();
        for (int n = x + 1; n > 0; n = (n - 1) / 26)
            col.insert(0, (char) ('A' + (n - 1) % 26));
        return col.toString() + (y + 1);
    }

    public static boolean isWithInScope(String area, String pos) {
        String[] ends = area.split(":");
        Point start = pos2Point(ends[0]);
        Point end = pos2Point(ends.length > 1 ? ends[1] : ends[0]);
        Point p = pos2Point(pos);
        return p.x >= start.x && p.x <= end.x && p.y >= start.y && p.y <= end.y;
    }
}
