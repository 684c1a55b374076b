package so.hte;

import java.util.Calendar;

/** The rows valid in the next few days (1 by default). */
public class NextFewDaysRestriction extends TimeRestrictionFromPresent {

    private static final long serialVersionUID = 1L;

    public NextFewDaysRestriction() {
        super(1, Calendar.DAY_OF_MONTH, "day");
    }
}
