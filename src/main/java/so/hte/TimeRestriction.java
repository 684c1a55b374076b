package so.hte;

import java.util.Date;

/**
 * A restriction on the validity time of the rows, possibly with a data restriction attached.
 * The server loads the rows valid at some instant of [getStartDate(), getEndDate()].
 */
public abstract class TimeRestriction extends AbstractRestriction {

    private static final long serialVersionUID = 1L;

    private DataRestriction attached;

    public DataRestriction getAttachedDataRestriction() {
        return attached;
    }

    public void setAttachedDataRestriction(DataRestriction r) {
        attached = r;
    }

    /** The start of the span (null = open). */
    public abstract Date getStartDate();

    /** The end of the span (null = open). */
    public abstract Date getEndDate();

    /** A copy with a copy of the attached data restriction. */
    @Override
    public Object clone() {
        TimeRestriction copy = (TimeRestriction) super.clone();
        if (attached != null) {
            copy.attached = (DataRestriction) attached.clone();
        }
        return copy;
    }

    /** The given description followed by the attached data restriction, if any. */
    protected String withData(String s) {
        return attached == null ? s : s + ", " + attached;
    }
}
