package so.hte;

import java.util.Calendar;
import java.util.Date;

/**
 * A span from now: interval units back ("Last ...", the interval is stored negative) or
 * ahead ("Next ...").
 */
public abstract class TimeRestrictionFromPresent extends TimeRestriction {

    private static final long serialVersionUID = 1L;

    private int interval;
    private final boolean past;
    private final int calendarField;
    private final String unit;

    /**
     * @param interval number of units, negative for the past
     * @param calendarField the unit as a Calendar field
     * @param unit the unit's English name (singular)
     */
    protected TimeRestrictionFromPresent(int interval, int calendarField, String unit) {
        this.interval = interval;
        this.past = interval < 0;
        this.calendarField = calendarField;
        this.unit = unit;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    private Date shifted(Date now) {
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(calendarField, past ? -Math.abs(interval) : Math.abs(interval));
        return c.getTime();
    }

    @Override
    public Date getStartDate() {
        Date now = new Date();
        return past ? shifted(now) : now;
    }

    @Override
    public Date getEndDate() {
        Date now = new Date();
        return past ? now : shifted(now);
    }

    /** E.g. "Last 3 days" or "Next 1 hour". */
    @Override
    public String toString() {
        int n = Math.abs(interval);
        return withData((past ? "Last " : "Next ") + n + " " + unit + (n == 1 ? "" : "s"));
    }
}
