// Stand-in for the BCM product's spread: a book of sheets of cells (r, c from 0, v the text, userObject
// KEY_DIM_FLAG the cell's dimension members) and the area manager's areas.
package kd.fi.bcm.spread.domain.view;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.fi.bcm.spread.domain.view.builder.PositionInfo;
import kd.fi.bcm.spread.model.DimMember;

public class SpreadManager {

    public Book book = new Book();
    public AreaManager areaManager = new AreaManager();

    public Book getBook() {
        return book;
    }

    public AreaManager getAreaManager() {
        return areaManager;
    }

    public static class Book {

        public List<Sheet> sheets = new ArrayList<>();

        public Sheet getSheet(int index) {
            return sheets.get(index);
        }
    }

    public static class Sheet {

        public List<Cell> cells = new ArrayList<>();

        /** The cells held in rows r1..r2 and columns c1..c2, row by row. */
        public void iteratorRangeCells(int r1, int r2, int c1, int c2, Consumer<Cell> consumer) {
            cells.stream().filter(c -> c.r >= r1 && c.r <= r2 && c.c >= c1 && c.c <= c2)
                    .sorted(Comparator.comparingInt((Cell c) -> c.r).thenComparingInt(c -> c.c)).forEach(consumer);
        }
    }

    public static class Cell {

        public int r;
        public int c;
        public Object v;
        public Map<String, List<DimMember>> userObject = new LinkedHashMap<>();

        public Object getUserObject(String key) {
            return userObject.get(key);
        }
    }

    public static class AreaManager {

        public Set<PositionInfo> postionInfoSet = new LinkedHashSet<>();

        public Set<PositionInfo> getPostionInfoSet() {
            return postionInfoSet;
        }
    }
}
