/* Stand-in for the SO kernel framework (not the product): a data of a form field, optionally a date. */
package so.kernel.core;

/** A field data; a date type field keeps only the day (see the date facet). */
public class DataField extends Data {

    private static final long serialVersionUID = 1L;

    private boolean dateType;

    public DataField(String name) {
        super(name);
    }

    public void setDateType() {
        dateType = true;
    }

    public boolean isDateType() {
        return dateType;
    }
}
