package so.hte;

import java.util.Calendar;

/** The rows valid in the next few hours (1 by default). */
public class NextFewHoursRestriction extends TimeRestrictionFromPresent {

    private static final long serialVersionUID = 1L;

    public NextFewHoursRestriction() {
        super(1, Calendar.HOUR_OF_DAY, "hour");
    }
}
