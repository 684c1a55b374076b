/*
 * Groups the page's rows into consecutive time buckets of a chosen hour length for the tree view.
 * sort first scans the page for the earliest start and the latest end among rows whose start and
 * end pass DateInterval's check, setting the other rows aside. It then creates buckets from the
 * earliest start until one ends after that latest end, adds each valid row to every bucket it
 * overlaps, puts the set-aside rows in the last bucket and drops empty buckets. createRoot moves
 * the page's last two columns to the front and makes them the key columns.
 */
package so.hte.client.tabletreeview;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.client.VD_HTE;
import so.kernel.core.ht.DateInterval;

public class TimeIntervalView extends AbstractView {

	/**
	 * Rows whose start and end fail DateInterval's check; rebuilt on each sort.
	 */
	private List<TableRow> incompleteIntervals;
	private Date minStartDate = null;
	private Date maxEndDate = null;
	
	public TimeIntervalView(RestrictedDataPage page, VD_HTE vd) {
		super(page, vd);
	}

	protected HistorizedNode createRoot() {
		// The page's last two columns become view columns 0 and 1 and the rest follow in order:
		// with iColumnSize 5 the map is [3, 4, 0, 1, 2].
		this.columnIndex[0] = this.iColumnSize - 2; 
		this.columnIndex[1] = this.iColumnSize - 1;
		for(int i=0;i<this.iColumnSize-2;i++){
			this.columnIndex[i+2] = i; 
		}
		HistorizedNode root = new HistorizedNode();
		root.setColumnIndex(this.columnIndex);
		root.setValue(new TableRow(iColumnSize - 2));
		keyColumnIndex = new int[]{0,1};
		return root;
	}

	protected void sort(Map<TableRow, List<TableRow>> map) {
		// Must be reset before findMinMaxDates, which only appends to it.
		incompleteIntervals = new ArrayList<TableRow>();
		findMinMaxDates();
		createTree(map);
	}

	private void createTree(Map<TableRow, List<TableRow>> map) {
		Deque<TableRow> mainNodes = new ArrayDeque<TableRow>();
		// With either bound null the map is left unfilled and the tree gets no parents.
		if (minStartDate == null || maxEndDate == null){
			return;
		}
		int iHourInterval = viewOptions.getHourIntervalChoosed();
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(minStartDate);
		Date start = null;
		Date end = null;
		// With start 08:00, latest end 13:00 and 2 hours, the buckets are 08-10, 10-12 and 12-14;
		// the loop stops once a bucket ends after the latest end, so there is always at least one
		// bucket, and the interval must be positive for the end to move past it.
		do{
			start = calendar.getTime();
			calendar.add(Calendar.HOUR, iHourInterval);
			end = calendar.getTime();
			TableRow row = new TableRow(new Object[iColumnSize - 2],start,end);
			mainNodes.add(row);
			map.put(row, new LinkedList<TableRow>());
		}while(!end.after(maxEndDate));
		Enumeration<TableRow> rows = page.enumerate();
		while(rows.hasMoreElements()){
			TableRow row = rows.nextElement();
			Date rowStart = row.getStartTime();
			Date rowEnd = row.getEndTime();
			try{
			    // Rows failing this check are skipped here because findMinMaxDates already
			    // collected them.
			    new DateInterval(rowStart,rowEnd);
			}catch(IllegalArgumentException e){
				continue;
			}
			for(TableRow r : mainNodes){
				if (row.overlaps(r)){
					map.get(r).add(row);
				}	
			}
		}
		// Every set-aside row goes to the last bucket.
		for(TableRow row : incompleteIntervals){
			map.get(mainNodes.getLast()).add(row);
		}
		// Only buckets that received a row survive to become parent nodes.
		cleanMap(map);
	}

	private <K> void cleanMap(Map<?, List<K>> map) {
		Iterator<List<K>> it = map.values().iterator();
		while(it.hasNext()){
			List<K> l = it.next();
			if (l.isEmpty()){
				it.remove();
			}
		}
	}

	private void findMinMaxDates() {
		// The first loop seeds the range from the first valid row, collecting any invalid rows
		// before it; the second loop widens the range with the remaining valid rows.
		Date maxStartDate = null;
		int iSize = page.size();
		int iStartIndex = 0;
		while(iStartIndex < iSize){
			TableRow row = page.get(iStartIndex);
			minStartDate = row.getStartTime();
			maxStartDate = row.getStartTime();
			maxEndDate = row.getEndTime();
			iStartIndex++;
			try{
				new DateInterval(minStartDate,maxEndDate);
				break;
			}catch(IllegalArgumentException e){
				incompleteIntervals.add(row);
			}
		}
		for(int i=iStartIndex;i<iSize;i++){
			TableRow row = page.get(i);
			Date start = row.getStartTime();
			Date end = row.getEndTime();
			try{
				new DateInterval(start,end);
			}catch(IllegalArgumentException e){
				incompleteIntervals.add(row);
				continue;
			}
			if (start.before(minStartDate)){
				minStartDate = start;
			}else if (start.after(maxStartDate)){
				maxStartDate = start;
			}
			// A valid row with a null end clears maxEndDate, and from then on it stays null.
			if (maxEndDate != null){
				if (end == null){
					maxEndDate = null;
				}else if (end.after(maxEndDate)){
					maxEndDate = end;
				}
			}
		}
		if (maxEndDate == null){
			// When an open end cleared the range end, the latest start stands in for it.
			maxEndDate = maxStartDate;
		}
	}

}
