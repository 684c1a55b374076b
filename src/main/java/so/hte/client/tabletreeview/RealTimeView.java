package so.hte.client.tabletreeview;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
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
import so.kernel.core.ht.DateInterval;
import so.kernel.core.ht.DateIntervalComparator;

/**
 * Real Time view of Historical Data.
 *
 */
public class RealTimeView extends AbstractView
{

	/**
	 * Distinct row intervals in DateIntervalComparator.COMP order. Each sort call fills this set
	 * and clears it again.
	 */
	private SortedSet<DateInterval> intervals;

	/**
	 * Rows whose start and end did not form a valid interval. A new list is made on every sort
	 * call.
	 */
	private List<TableRow> incompleteIntervals;

    /**
	 * 
	 * @param page - document with resized column indexes
	 * @param vd -visual document
	 */
	public RealTimeView(RestrictedDataPage page, VD_HTE vd)
	{
		super(page, vd);
	}

	protected void sort(Map<TableRow, List<TableRow>> map)
	{
        // Both collections are rebuilt here, so createTree must run only after createInterval has
        // filled them.
        intervals = new TreeSet<DateInterval>(DateIntervalComparator.COMP);
        incompleteIntervals = new ArrayList<TableRow>();
        // Passing false makes createInterval use the current start and end, not the original ones.
        createInterval(page.enumerate(), false);
        createTree(map);
        intervals.clear();
	}

	protected HistorizedNode createRoot()
	{
        //set indexes of key columns as first columns
        columnIndex[0] = iColumnSize - 2;
        // The last two columns come first and the rest shift right by two. With iColumnSize 5,
        // columnIndex becomes {3, 4, 0, 1, 2}.
        columnIndex[1] = iColumnSize - 1;
        //any other column index item is positioned from 2
        for(int i=0; i< iColumnSize - 2; i++) columnIndex[i + 2] = i;
        HistorizedNode root = new HistorizedNode();
        root.setColumnIndex(columnIndex);
        root.setValue(new TableRow(iColumnSize - 2));
        keyColumnIndex = new int[]{ 0, 1};
        return root;
	}

    /**
     * Generate intervals between date modes
     * @param rows enumeration of historical data
     * @param oldInterval true generates  intervals from reconstructed intervals
     */
    private void createInterval(Enumeration<TableRow> rows, boolean oldInterval){
        while(rows.hasMoreElements()) {
            TableRow row = rows.nextElement();
            Date s1 = row.getOriginalStartTime();
            Date e1 = row.getOriginalEndTime();
            Date s2 = row.getStartTime();
            Date e2 = row.getEndTime();
            if(! oldInterval){
                s1 = s2;
                e1 = e2;
            }
            try{
                //check if dates form valid interval
                RealTimeDateInterval dateInterval = new RealTimeDateInterval(s1, e1);
                addInterval(dateInterval);
            }catch(IllegalArgumentException e){
                //store incomplete intervals
                incompleteIntervals.add(row);
            }
        }
    }

    /**
     * Add date interval to the list
     * @param dateInterval
     */
    private void addInterval(RealTimeDateInterval dateInterval){
        // The set keeps each interval only once under its comparator.
        if(! intervals.contains(dateInterval)){
            intervals.add(dateInterval);
            }
    }
    /**
	 * Creates tree.
     * @param {Map} map; key = sorted rows with date interval marks; value = list of row data per date interval
	 * @throws IllegalArgumentException 
	 */
	private void createTree(Map<TableRow, List<TableRow>> map) throws IllegalArgumentException
	{
        // Filled in the same order as intervals, so walking both in step pairs every interval with
        // its own main node.
        Deque<TableRow> mainNodes = new ArrayDeque<TableRow>();
        //transfer of rows sorted by date intervals into the map
        for(DateInterval interval: intervals){
            TableRow row = new TableRow(new Object[iColumnSize - 2], interval.getStart(), interval.getEnd());
            mainNodes.add(row);
            map.put(row, new LinkedList<TableRow>());
        }
        Enumeration<TableRow> rows = page.enumerate();
        while(rows.hasMoreElements()){
           TableRow row = rows.nextElement();
           Date start = row.getStartTime();
           Date end = row.getEndTime();
            final RealTimeDateInterval interval;
           try{
               interval = new RealTimeDateInterval(start, end);
           }catch(IllegalArgumentException e){
               // Such rows were already collected in incompleteIntervals by createInterval, so
               // they are skipped here.
               continue ;
           }

            Iterator<TableRow> it = mainNodes.iterator();
            for(DateInterval snapshot: intervals){
                // The result is not used; next() relies on mainNodes and intervals having the same
                // size.
                it.hasNext();
                TableRow mainNode = it.next();
                //look for suitable date interval
                if(interval.equals(snapshot)){
                    map.get(mainNode).add(row);
                }
            }
        }
        //add rows that have incomplete date intervals to  map
        for(TableRow row: incompleteIntervals){
            // When no valid interval exists, each incomplete row becomes a main node with no
            // children.
            if(mainNodes.isEmpty()){
                map.put(row, new LinkedList<TableRow>());    //no main node yet: the row goes under the root
            }else{
                // The last main node belongs to the greatest interval in comparator order.
                map.get(mainNodes.getLast()).add(row);    //add them to the last main node
            }
        }
	}
}
