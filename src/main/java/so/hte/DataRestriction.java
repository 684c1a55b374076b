package so.hte;

import so.i18n.IntlObj;

/**
 * A restriction on the data values: the rows must satisfy each of its column restrictions.
 * Two data restrictions are equal when they have the same human name.
 */
public class DataRestriction extends AbstractRestriction {

    private static final long serialVersionUID = 1L;

    private final IntlObj humanName;
    private ColumnRestriction[] restrictions;

    public DataRestriction(IntlObj humanName, ColumnRestriction... restrictions) {
        this.humanName = humanName;
        this.restrictions = restrictions.clone();
    }

    public IntlObj getHumanName() {
        return humanName;
    }

    /** The restricted document columns, in the order given. */
    public int[] getRestrictedColumnNumberOrder() {
        int[] c = new int[restrictions.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = restrictions[i].getColumn();
        }
        return c;
    }

    /** The restriction of that document column, null if it is not restricted. */
    public ColumnRestriction getColumnRestriction(int column) {
        for (ColumnRestriction r : restrictions) {
            if (r.getColumn() == column) {
                return r;
            }
        }
        return null;
    }

    /** True when the row satisfies every changeable column restriction. */
    public boolean matches(TableRow row) {
        for (ColumnRestriction r : restrictions) {
            if (r instanceof ChangeableColumnRestriction
                    && !((ChangeableColumnRestriction) r).matches(row.getIntegralValueAt(r.getColumn()))) {
                return false;
            }
        }
        return true;
    }

    /** A copy with copies of the column restrictions. */
    @Override
    public Object clone() {
        DataRestriction copy = (DataRestriction) super.clone();
        copy.restrictions = restrictions.clone();
        for (int i = 0; i < restrictions.length; i++) {
            copy.restrictions[i] = (ColumnRestriction) restrictions[i].clone();
        }
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && humanName.equals(((DataRestriction) o).humanName);
    }

    /** E.g. "By category: Category is A". */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(humanName.getTranslation());
        String sep = ": ";
        for (ColumnRestriction r : restrictions) {
            if (r instanceof ChangeableColumnRestriction) {
                b.append(sep).append(r);
                sep = ", ";
            }
        }
        return b.toString();
    }
}
