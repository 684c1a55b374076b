package so.hte;

import java.util.Calendar;

/** The rows valid in the next few weeks (1 by default). */
public class NextFewWeeksRestriction extends TimeRestrictionFromPresent {

    private static final long serialVersionUID = 1L;

    public NextFewWeeksRestriction() {
        super(1, Calendar.WEEK_OF_YEAR, "week");
    }
}
