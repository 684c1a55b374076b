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
 * Snapshot view of Historical Data.
 * 
 */
public class SnapshotView extends AbstractView{

	/**
	 * Non-overlapping segments built by addInterval from all valid row intervals, in
	 * DateIntervalComparator.COMP order. The set is cleared after each sort.
	 */
	private SortedSet<DateInterval> intervals;

    private List<TableRow> incompleteIntervals;

    /**
	 * 
	 * @param page - document with resized column indexes
	 * @param vd -visual document
	 */
	public SnapshotView(RestrictedDataPage page, VD_HTE vd)
	{
        super(page, vd);
	}

	protected HistorizedNode createRoot()
	{
        //set indexes of key columns as first columns
        columnIndex[0] = iColumnSize - 2;
        columnIndex[1] = iColumnSize - 1;
        //any other column index item is positioned from 2
        for(int i=0; i< iColumnSize - 2; i++) columnIndex[i + 2] = i;
        HistorizedNode root = new HistorizedNode();
        root.setColumnIndex(columnIndex);
        root.setValue(new TableRow(iColumnSize - 2));
        keyColumnIndex = new int[]{ 0, 1};
        return root;
	}

	protected void sort(Map<TableRow, List<TableRow>> map)
	{
        intervals = new TreeSet<DateInterval>(DateIntervalComparator.COMP);
        incompleteIntervals = new ArrayList<TableRow>();
        createInterval(page.enumerate(), false);
        createTree(map);
        intervals.clear();
	}

    /**
     * Creates tree.
     * @param {Map} map; key = sorted rows with date interval marks; value = list of row data per date interval
     */
    private void createTree(Map<TableRow, List<TableRow>> map)
    {
        // Filled in the same order as intervals, so the two are walked in step below.
        Deque<TableRow> mainNodes = new ArrayDeque<TableRow>();
        //transfer of rows sorted by date intervals into the map
        for(DateInterval interval: intervals){
            TableRow row = new TableRow(new Object[iColumnSize - 2], interval.getStart(), interval.getEnd());
            mainNodes.add(row);
            map.put(row, new LinkedList<TableRow>());
        }

        Enumeration <TableRow> rows = page.enumerate();

        while(rows.hasMoreElements() ){
           TableRow row = rows.nextElement();
           Date start = row.getStartTime();
           Date end = row.getEndTime();
           DateInterval interval;
           try{
               interval = new DateInterval(start, end);
           }catch(IllegalArgumentException e){
               continue ;
           }
            Iterator<TableRow> it = mainNodes.iterator();
            // The loop does not stop at a match, so a row whose interval covers several segments
            // is added under each of them.
            for(DateInterval snapshot: intervals){
                // The result is not used; next() relies on both collections having the same size.
                it.hasNext();
                TableRow mainNode = it.next();
                //get date just after the start of the interval
                Date innerDate = new Date(snapshot.getStart().getTime() + 1L);
                //look for date interval where the innerDate lies in
                if(interval.equals(innerDate)){
                    map.get(mainNode).add(row);
                }

            }
        }
        //add rows that have incomplete date intervals to  map
        for(TableRow row: incompleteIntervals){
            if(mainNodes.isEmpty()){
                map.put(row, new LinkedList<TableRow>());    //no main node yet: the row goes under the root
            }else{
                map.get(mainNodes.getLast()).add(row);    //add them to the last main node
            }
        }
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
               new DateInterval(s1, e1);     //throws exception from constructor
               addInterval(s1, e1);
            }catch(IllegalArgumentException e){
                //store incomplete intervals
                incompleteIntervals.add(row);
            }
        }
    }

    /**
     * Method goes thru the intervals and adds a new, possibly split date interval to the set.
     * The overlapping intervals are modified.
     * @param start interval start date inclusive
     * @param end interval end date exclusive
     */
    private void addInterval(Date start, Date end){

        //get all intervals that that could overlap with this start, end and one more interval
        SortedSet<DateInterval> subSet = intervals.subSet(
                DateInterval.getTemp(start),
                end == null ? null : DateInterval.getTemp1(new Date(end.getTime() + 1)));
        // No stored interval can overlap, so the new one is stored whole.
        if(subSet.isEmpty()){
            intervals.add(new DateInterval(start, end));
            return;
        }

        //goes thru the intervals, split intervals, modify them
        //save new intervals into add, save obsolete intervals into remove
        Date start1 = start;
        // start1 marks the start of the part of the new interval not yet covered. Changes are
        // collected in remove and add and applied after the loop, because changing intervals while
        // iterating its subSet view would throw ConcurrentModificationException.
        List<DateInterval> remove = new ArrayList<DateInterval>();
        List<DateInterval> add = new ArrayList<DateInterval>();
        //for each member from sorted subSet
        for(DateInterval di: subSet){
            // With the same start, equal ends add nothing, a shorter old interval moves start1 to
            // its end, and a longer one is split at end.
            if(di.getStart().equals(start1)){
                if( (end == null && di.getEnd() == null) || (end != null && end.equals(di.getEnd())) ){
                    //both are complete date intervals;  dates are equal newdate[start --end] = olddate[start2 -- end2];
                    start1 = end;   //nothing new is added
                    break;
                }
                if(end == null || di.getEnd() != null && di.getEnd().before(end)){
                    //newdate[start1 -- end] overlaps olddate[start1 -- end2] where end2 != end, nothing is added and we go on
                	//di.getEnd() must not be null
                    start1 = di.getEnd();
                    continue;
                }
                //in this case olddate[start1>=end 2] contains new date
                //  "old[start1- end1]    old[start1 - end2]"
                //newdate[start1 - end]
                //newdate[start1 - end] is added as a new interval
                //old[start1 - end] and old[end - end2] are added as new intervals
                remove.add(di);
                // Example: old [1,9) and new [1,4) become [1,4) and [4,9).
                add.add(new DateInterval(start1, end));
                add.add(new DateInterval(end, di.getEnd()));
                start1 = end;
                break;
            }
            // The old interval starts before start1, so it is cut at start1.
            if(di.getStart().before(start1)){
                //check if new interval extends the old one
                if((end == null && di.getEnd() == null) || (end != null && end.equals(di.getEnd()))){
                    //old[start - end2] is replaced by new[start - end1] and new[end1 - end]
                    //old interval is removed and two new are added
                   remove.add(di);
                   add.add(new DateInterval(di.getStart(), start1));
                   add.add(new DateInterval(start1, end));
                   start1 = end;
                   break;
                }
                //old[start-start1]
                if(start1.equals(di.getEnd())) continue;
                //check if end date is not part of the old interval => old interval is touched and and new interval is added to set
                if(end == null || di.getEnd() != null && di.getEnd().before(end)){
                    //old[start to end2], newdate[end2 - end] => replace old[start-   end2] with old[start-     end1] and old[end1-end2], add new [end2-end]
                    remove.add(di);
                    // Example: old [1,5) and new [3,8) become [1,3) and [3,5); start1 moves to 5,
                    // and [5,8) is added after the loop.
                    add.add(new DateInterval(di.getStart(), start1));
                    add.add(new DateInterval(start1, di.getEnd()));
                    start1 = di.getEnd();
                    continue;
                }
                //old[start - start 2] -- old[start2 - end2], newdate n1[end1 = start2]
                //  me add  old[start    - end1]     old[end1 = start2  -  end2]
                remove.add(di);
                // Example: old [1,9) and new [3,5) become [1,3), [3,5) and [5,9).
                add.add(new DateInterval(di.getStart(), start1));
                add.add(new DateInterval(start1, end));
                add.add(new DateInterval(end, di.getEnd()));
                start1 = end;
                break;
            }//start1 < di.start
            //new   -   end1
            //old    end2   == start1     end
            // add  newstart - di.start
            // old start2 == start1 - start2 == end1

            //we should check if end2 == end1
            if((end == null && di.getEnd() == null) || (end != null && end.equals(di.getEnd()))){
                // The old interval starts after start1, so the gap [start1, old start) is new.
                // With equal ends the old interval stays as it is.
                add.add(new DateInterval(start1, di.getStart()));
                start1 = end;
                break;        //exit from for
            }
            // The new interval ends where the old one begins, so the old one is untouched.
            if(end != null && end.equals(di.getStart())) continue;
            //end2 < end1 or end== null
            if(end == null || di.getEnd() != null && di.getEnd().before(end)){
                // The old interval lies inside the rest of the new one, so only the gap before it
                // is added and start1 jumps past it.
                add.add(new DateInterval(start1, di.getStart()));
                start1 = di.getEnd();
                continue;   //continue for loop
            }
            //maximum
            //old[start2 - end2]  == old[start2 - end2] old[end2-end1]
            // anew[start1 - start2] old[start2-end1] old[end1-end1]
            remove.add(di);
            // The old interval reaches past end, so it is split at end. Example: start1 2, old
            // [4,9) and end 6 give [2,4), [4,6) and [6,9).
            add.add(new DateInterval(start1, di.getStart()));
            add.add(new DateInterval(di.getStart(), end));
            add.add(new DateInterval(end, di.getEnd()));
            start1 = end;

            break;
        }
 

        // Identity test: every fully covered case assigns end itself to start1. Otherwise the
        // uncovered tail [start1, end) is still new.
        if(start1 !=  end){
            //create and add new interval
            add.add(new DateInterval(start1, end));
        }

        // Removals run first, so a new part that compares equal to a removed interval is not
        // rejected by the set and then removed.
        for(DateInterval di: remove) intervals.remove(di);
        for(DateInterval di : add) intervals.add(di);
    }

}
