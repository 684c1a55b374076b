/* Stand-in for the SO kernel framework (not the product): the order of DateIntervals in sorted sets, probes and null bounds included. */
package so.kernel.core.ht;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

/** Orders DateIntervals by {@link DateInterval#compareTo}; null sorts after everything, probes work as either argument. */
public class DateIntervalComparator implements Comparator<DateInterval>, Serializable {
    private static final long serialVersionUID = 1L;

    public static final DateIntervalComparator COMP = new DateIntervalComparator();

    public int compare(DateInterval a, DateInterval b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? 1 : -1;
        }
        Date pa = a.probeInstant();
        Date pb = b.probeInstant();
        if (pa != null && pb != null) {
            return pa.compareTo(pb);
        }
        return pa != null ? -b.compareTo(a) : a.compareTo(b);
    }
}
