package so.hte;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * One historized row: the data column values plus the validity interval [start, end)
 * (a null end means "still valid"). A row built from loaded data keeps its original
 * values so that the page can tell changed rows and the server can find them.
 */
public class TableRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] values;
    private Date start;
    private Date end;
    /** the values as loaded (null for a new row) */
    private Object[] origValues;
    private Date origStart;
    private Date origEnd;

    /** A blank new row with n data values and no times. */
    public TableRow(int n) {
        values = new Object[n];
    }

    /** A loaded row; the given values and times are also kept as the originals. */
    public TableRow(Object[] values, Date start, Date end) {
        this.values = values.clone();
        this.start = start;
        this.end = end;
        fix();
    }

    public Object get(int i) {
        return values[i];
    }

    public void set(int i, Object value) {
        values[i] = value;
    }

    /** The number of data values. */
    public int size() {
        return values.length;
    }

    public Date getStartTime() {
        return start;
    }

    public Date getEndTime() {
        return end;
    }

    public void setStartTime(Date d) {
        start = d;
    }

    public void setEndTime(Date d) {
        end = d;
    }

    public Date getOriginalStartTime() {
        return origStart;
    }

    public Date getOriginalEndTime() {
        return origEnd;
    }

    /** Value at a column of the document layout: the data values, then start, then end. */
    public Object getIntegralValueAt(int i) {
        int n = values.length;
        return i == n ? start : i == n + 1 ? end : values[i];
    }

    /** Sets a value with the index mapping of {@link #getIntegralValueAt(int)}. */
    public void setIntergralValueAt(int i, Object value) {
        int n = values.length;
        if (i == n) {
            start = (Date) value;
        } else if (i == n + 1) {
            end = (Date) value;
        } else {
            values[i] = value;
        }
    }

    /** A new row with the same values and times (no originals: it counts as added). */
    public TableRow replicate() {
        TableRow r = new TableRow(values.length);
        System.arraycopy(values, 0, r.values, 0, values.length);
        r.start = start;
        r.end = end;
        return r;
    }

    /** The row as it was loaded (null for a new row). */
    public TableRow getOriginalRow() {
        return origValues == null ? null : new TableRow(origValues, origStart, origEnd);
    }

    /** True when the values or times differ from the originals (always for a new row). */
    boolean isChanged() {
        return origValues == null || !Arrays.equals(values, origValues)
                || !Objects.equals(start, origStart) || !Objects.equals(end, origEnd);
    }

    /** The current values and times become the originals. */
    void fix() {
        origValues = values.clone();
        origStart = start;
        origEnd = end;
    }

    /** The data values, as a list fit for a map key. */
    List<Object> valueList() {
        return Arrays.asList(values.clone());
    }

    /** True when both rows have a start and their intervals [start, end) overlap. */
    public boolean overlaps(TableRow o) {
        return start != null && o.start != null
                && (o.end == null || start.before(o.end)) && (end == null || o.start.before(end));
    }

    /** Equal values, start and end. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableRow)) {
            return false;
        }
        TableRow r = (TableRow) o;
        return Arrays.equals(values, r.values) && Objects.equals(start, r.start) && Objects.equals(end, r.end);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values) ^ Objects.hash(start, end);
    }
}
