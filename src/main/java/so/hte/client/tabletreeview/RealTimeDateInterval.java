package so.hte.client.tabletreeview;

import java.util.Date;

import so.kernel.core.ht.DateInterval;

/**
 * <p>Класс для интервала времени в {@link RealTimeView}</p>
 *
 */
public class RealTimeDateInterval extends DateInterval {
    private static final long serialVersionUID = -198720042655676150L;


    public RealTimeDateInterval(Date start, Date end) {
        super(start, end);
    }
    
    
    /**
     * то же, что и в {@link DateInterval}, за исключением 
     * сравнения с TEMP.get() и TEMP1.get(): для них проверяется 
     * попадание момента времени в интервал
     */
    public int compareTo(DateInterval other) {
        Date start = this.getStart();
		Date end = this.getEnd();
		
		// TEMP and TEMP1 are matched by identity and act as point probes: TEMP supplies the point
		// as its start, TEMP1 as its end. The result is 0 when the point lies between start and
		// end inclusive, and a null end is open-ended. Example: for 10:00 to 12:00, a probe at
		// 12:00 gives 0 and one at 12:01 gives -1.
		if (other == TEMP.get()) {
			Date time = other.getStart();
			if (end != null && end.before(time)) {
				return -1;
			}
			if (time.before(start)) {
				return 1;
			} else {
				return 0;
			}
		} else if (other == TEMP1.get()) {
			Date time = other.getEnd();
			if (end != null && end.before(time)) {
				return -1;
			}
			if (time.before(start)) {
				return 1;
			} else {
				return 0;
			}			
		} else {
			// Ordinary intervals order by start, then by end, with a null end after any date.
			if (start.before(other.getStart())) {
				return -1;
			} else if (start.after(other.getStart())) {
				return 1;
			} else {
				if (end == other.getEnd()) {
					return 0;
				} else if (end == null) {
					return 1;
				} else if (other.getEnd() == null) {
					return -1;
				} else if(end.before(other.getEnd())) {
					return -1;
				} else if(end.after(other.getEnd())) {
					return 1;
				} else {
					return 0;
				}
			}
		}
    }
}
