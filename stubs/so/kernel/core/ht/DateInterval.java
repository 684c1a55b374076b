/* Stand-in for the SO kernel framework (not the product): a validity interval [start, end) of dates, end null = open. */
package so.kernel.core.ht;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

/**
 * A time interval, start inclusive, end exclusive (null end = still valid).
 * Ordered by start, then end (null end last). The thread-local probes {@link #TEMP}
 * (instant = its start) and {@link #TEMP1} (instant = its end) are bounds for sorted-set ranges.
 */
public class DateInterval implements Comparable<DateInterval>, Serializable {
    private static final long serialVersionUID = 1L;

    /** Probe whose start is the instant: an interval is before it when it ends before the instant, after it when it starts after it. */
    protected static final ThreadLocal<DateInterval> TEMP = ThreadLocal.withInitial(DateInterval::new);
    /** Probe whose end is the instant: an interval is before it when it starts before the instant, else after it. */
    protected static final ThreadLocal<DateInterval> TEMP1 = ThreadLocal.withInitial(DateInterval::new);

    private Date start;
    private Date end;

    private DateInterval() {
    }

    /** @throws IllegalArgumentException when start is null or end is not after start (an empty interval) */
    public DateInterval(Date start, Date end) {
        if (start == null || end != null && !end.after(start)) {
            throw new IllegalArgumentException("Invalid date interval: " + start + " - " + end);
        }
        this.start = start;
        this.end = end;
    }

    /** @return this thread's start probe, set to the given instant */
    public static DateInterval getTemp(Date instant) {
        return probe(TEMP.get(), instant);
    }

    /** @return this thread's end probe, set to the given instant */
    public static DateInterval getTemp1(Date instant) {
        return probe(TEMP1.get(), instant);
    }

    private static DateInterval probe(DateInterval p, Date instant) {
        p.start = instant;
        p.end = instant;
        return p;
    }

    /** @return the instant of a probe, null for an ordinary interval */
    Date probeInstant() {
        return this == TEMP.get() ? start : this == TEMP1.get() ? end : null;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public int compareTo(DateInterval other) {
        if (other == TEMP.get()) {
            Date time = other.start;
            return end != null && end.before(time) ? -1 : time.before(start) ? 1 : 0;
        }
        if (other == TEMP1.get()) {
            return start.before(other.end) ? -1 : 1;
        }
        int c = start.compareTo(other.start);
        if (c != 0 || Objects.equals(end, other.end)) {
            return c;
        }
        return end == null ? 1 : other.end == null ? -1 : end.compareTo(other.end);
    }

    /** A Date equals this interval when it lies inside it; a DateInterval when it has the same start and end. */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Date) {
            Date d = (Date) o;
            return !d.before(start) && (end == null || d.before(end));
        }
        if (!(o instanceof DateInterval)) {
            return false;
        }
        DateInterval i = (DateInterval) o;
        return Objects.equals(start, i.start) && Objects.equals(end, i.end);
    }

    @Override
    public int hashCode() {
        return Objects.hash(start, end);
    }
}
