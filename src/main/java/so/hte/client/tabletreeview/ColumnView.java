/*
 * Groups the page's rows by the values in the first one or two columns the user chose. It produces
 * one synthetic group row per distinct key and lists under it every row with that key. createRoot
 * runs from the superclass constructor and fixes the column order and the key positions. sort then
 * collects the distinct keys in ascending order, builds the group rows and fills the caller's map.
 * Rows whose first key is null are set aside and attached at the end.
 */
package so.hte.client.tabletreeview;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Deque;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.client.VD_HTE;

/**
 * <P>Вид - "Столбцовый"</P>
 */
public class ColumnView extends AbstractView {
    /**
     * Distinct keys in ascending order. The set is rebuilt at the start of each sort and emptied
     * at its end.
     */
    private SortedSet<ColumnInterval> intervals;
    private boolean oneColumnInterval = false;
    /**
     * Rows whose first key value is null; they never form an interval of their own.
     */
    private List<TableRow> incompleteIntervals;
    
    public ColumnView(RestrictedDataPage page, VD_HTE vd) {
        super(page, vd);
        
        // keyColumnIndex was already assigned by createRoot during the superclass constructor, so
        // it can be read here.
        if (keyColumnIndex.length == 1) {
            oneColumnInterval = true;
        } else {
            oneColumnInterval = false;
        }
    }

    
    protected void sort(Map<TableRow, List<TableRow>> map) {
        intervals = new TreeSet<ColumnInterval>(
                ColumnIntervalComparator.COMP);
        incompleteIntervals = new ArrayList<TableRow>();
        
        createInterval(page.enumerate());
        createTree(map);
        
        intervals.clear();
    }
    
    
    /**
     * Called from AbstractView's constructor before this class's own field initializers run, so it
     * may only use inherited state. Chosen columns come first in their chosen order, then the rest
     * in ascending order. With five columns and chosen {3,1}, the bit set keeps {0,2,4} and
     * columnIndex becomes {3,1,0,2,4}.
     */
    protected HistorizedNode createRoot() {
        int[] choosedColumns = viewOptions.getColumnChoosed();
        /* Создание служебного массива. Тот, в котором отбираются все те 
         * индексы, НЕ отмеченные флагом. 
         * В дальнейшем из него будет рассчитываться основной массив */
        BitSet originalColumnIndex = new BitSet(iColumnSize);
        originalColumnIndex.set(0, iColumnSize);
        
        for (int i = 0; i < choosedColumns.length; i++) {
            columnIndex[i] = choosedColumns[i];
            originalColumnIndex.clear(choosedColumns[i]);
        }
        int iIndex = -1;
        
        for (int i = choosedColumns.length; i < iColumnSize; i++) {
            // Each search starts one past the previous hit, so the remaining real indices are
            // taken in increasing order.
            columnIndex[i] = iIndex = originalColumnIndex.nextSetBit(iIndex + 1);
        }
        
        HistorizedNode root = new HistorizedNode();
        // The root keeps a reference to this same array, and every node reads its column mapping
        // through the root.
        root.setColumnIndex(columnIndex);
        root.setValue(new TableRow(iColumnSize - 2));
        
        // Key columns are model positions: only the first chosen column when exactly one is
        // chosen, otherwise the first two.
        if (choosedColumns.length == 1) {
            keyColumnIndex = new int[]{0};
        } else {
            keyColumnIndex = new int[]{0, 1};
        }
        
        return root;
    }
    
    
    private void createTree(Map<TableRow, List<TableRow>> map) {
        Deque<TableRow> mainNodes = new ArrayDeque<TableRow>();
        
        // mainNodes holds the group rows in the same order as intervals, and the matching loop
        // below relies on that order.
        for (ColumnInterval interval : intervals) {
            TableRow row = getTableRow(interval);
            mainNodes.add(row);
            map.put(row, new LinkedList<TableRow>());
        }
        Enumeration<TableRow> rows = page.enumerate();
        
        while (rows.hasMoreElements()) {
            TableRow row = rows.nextElement();
            Object valueOne = row.get(
                    getRealColumnIndex(keyColumnIndex[0]));
            
            if (valueOne == null) {
                continue;
            }
            Object valueTwo = null;
            
            if (!oneColumnInterval) {
                valueTwo = row.get(
                        getRealColumnIndex(keyColumnIndex[1]));
            }
            ColumnInterval interval = new ColumnInterval(
                    valueOne, valueTwo, 
                    oneColumnInterval);
            // Walks intervals and mainNodes in step, so the group row taken at each step belongs
            // to the interval being compared. A row is added to every group whose interval equals
            // its own.
            Iterator<TableRow> it = mainNodes.iterator();
                    
            for (ColumnInterval snapshot : intervals) {
                it.hasNext();
                TableRow mainNode = it.next();
                
                if (interval.equals(snapshot)) {
                    map.get(mainNode).add(row);
                }
            }
        }
        
        // Null-key rows are appended to the last group, the one with the greatest key. When there
        // is no group, each such row becomes a top-level entry with no children.
        for (TableRow row : incompleteIntervals) {
            if (mainNodes.isEmpty()) {
                map.put(row, new LinkedList<TableRow>());
            } else {
                map.get(mainNodes.getLast()).add(row);
            }
        }
    }
    
    
    /**
     * The group row holds nulls everywhere except the key positions, which are translated to real
     * columns.
     */
    private TableRow getTableRow(ColumnInterval interval) {
        Object[] values = new Object[page.columnSize()];
        values[getRealColumnIndex(keyColumnIndex[0])] = interval.getFirst();
        
        if (!oneColumnInterval) {
            values[getRealColumnIndex(keyColumnIndex[1])] = interval.getSecond();
        }
        return new TableRow(values, null, null);
    }
    
    
    private void createInterval(Enumeration<TableRow> _enum) {
        while (_enum.hasMoreElements()) {
            TableRow row = _enum.nextElement();
            
            Object o1 = row.get(
                getRealColumnIndex(keyColumnIndex[0]));
        
            if (o1 == null) {
                incompleteIntervals.add(row);
                continue;
            }
            Object o2 = null;
            
            if (!oneColumnInterval) {
                o2 = row.get(
                        getRealColumnIndex(keyColumnIndex[1]));
            }
            
            addInterval(o1, o2);
        }
    }
    
    
    private void addInterval(Object o1, Object o2) {
        ColumnInterval columnInterval = new ColumnInterval(
                o1, o2, oneColumnInterval);
        
        // The TreeSet checks membership with the comparator, so rows with keys (A,1), (A,1) and
        // (A,2) yield two intervals.
        if (!intervals.contains(columnInterval)) {
            intervals.add(new ColumnInterval(
                    o1, o2, oneColumnInterval));
        }
    }
}
