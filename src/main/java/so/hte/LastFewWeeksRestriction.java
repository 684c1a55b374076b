package so.hte;

import java.util.Calendar;

/** The rows valid in the last few weeks (interval negative, -1 by default). */
public class LastFewWeeksRestriction extends TimeRestrictionFromPresent {

    private static final long serialVersionUID = 1L;

    public LastFewWeeksRestriction() {
        super(-1, Calendar.WEEK_OF_YEAR, "week");
    }
}
