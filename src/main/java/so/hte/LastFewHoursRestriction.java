package so.hte;

import java.util.Calendar;

/** The rows valid in the last few hours (interval negative, -1 by default). */
public class LastFewHoursRestriction extends TimeRestrictionFromPresent {

    private static final long serialVersionUID = 1L;

    public LastFewHoursRestriction() {
        super(-1, Calendar.HOUR_OF_DAY, "hour");
    }
}
