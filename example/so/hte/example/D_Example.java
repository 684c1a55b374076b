/*
 * Defines the expense document with five data columns and offers one restriction, "By category",
 * whose single user-set value column 3, CATEGORY, must equal.
 */
package so.hte.example;

import so.hte.ChangeableColumnRestriction;
import so.hte.D_HTE;
import so.hte.DataRestriction;
import so.i18n.IntlObj;

/**
 * The example document: a historized list of expenses.
 */
public class D_Example extends D_HTE {

    public static final String[] COLUMNS = {"NAME", "AMOUNT", "DUE", "CATEGORY", "NOTE"};

    public D_Example() {
        super(COLUMNS);
        addDataRestriction(new DataRestriction(new IntlObj("hte", "By category"),
                new ChangeableColumnRestriction(3, new IntlObj("hte", "Category is ?"), 1)));
    }
}
