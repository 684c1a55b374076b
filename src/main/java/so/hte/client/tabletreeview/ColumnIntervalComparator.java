package so.hte.client.tabletreeview;

import java.util.Comparator;

/**
 * <P>
 * Компаратор для столбцов с числовыми, строчными данными. 
 * Используется, например, для {@link ColumnView}</P>
 * 
 */
public class ColumnIntervalComparator implements Comparator<ColumnInterval> {
    /**
     * Shared stateless instance. A TreeSet using it treats intervals as duplicates whenever
     * compareTo gives 0, whatever equals says.
     */
    public static final ColumnIntervalComparator COMP = 
        new ColumnIntervalComparator();
    
    
    protected ColumnIntervalComparator() {
        
    }
    
    
    public int compare(ColumnInterval obj, ColumnInterval obj1) {
        return obj.compareTo(obj1);
    }
}
