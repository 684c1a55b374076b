package so.hte;

import java.util.Calendar;

/** The rows valid in the last few days (interval negative, -1 by default). */
public class LastFewDaysRestriction extends TimeRestrictionFromPresent {

    private static final long serialVersionUID = 1L;

    public LastFewDaysRestriction() {
        super(-1, Calendar.DAY_OF_MONTH, "day");
    }
}
