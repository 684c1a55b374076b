package so.hte;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The rows valid at some instant of a given time interval (either end may be open). */
public class IntervalRestriction extends TimeRestriction {

    private static final long serialVersionUID = 1L;

    private Date start;
    private Date end;

    @Override
    public Date getStartDate() {
        return start;
    }

    public void setStartDate(Date d) {
        start = d;
    }

    @Override
    public Date getEndDate() {
        return end;
    }

    public void setEndDate(Date d) {
        end = d;
    }

    /** E.g. "From 2024-05-01 08:00 to 2024-05-02 08:00". */
    @Override
    public String toString() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return withData("From " + (start == null ? "any time" : f.format(start)) + (end == null ? "" : " to " + f.format(end)));
    }
}
