package so.hte;

import java.util.Date;
import java.util.Objects;

import so.i18n.IntlObj;

/**
 * A column restriction whose parameters the user edits. One parameter: the value must equal
 * it; two: the value must lie between them (inclusive). An empty parameter matches anything.
 * The human name holds a "?" where each parameter goes, e.g. "Category is ?".
 */
public class ChangeableColumnRestriction extends ColumnRestriction {

    private static final long serialVersionUID = 1L;

    private final IntlObj humanName;
    private Object[] parameters;

    public ChangeableColumnRestriction(int column, IntlObj humanName, int parameterCount) {
        super(column, parameterCount);
        this.humanName = humanName;
        this.parameters = new Object[parameterCount];
    }

    public IntlObj getHumanName() {
        return humanName;
    }

    public Object getExternalParameter(int i) {
        return parameters[i];
    }

    public void setExternalParameter(int i, Object value) {
        parameters[i] = value;
    }

    /** True when the value satisfies the parameters. */
    public boolean matches(Object value) {
        if (parameters.length == 1) {
            return empty(parameters[0]) || compare(value, parameters[0]) == 0;
        }
        if (parameters.length == 2) {
            return (empty(parameters[0]) || compare(value, parameters[0]) >= 0)
                    && (empty(parameters[1]) || compare(value, parameters[1]) <= 0);
        }
        return true;
    }

    private static boolean empty(Object p) {
        return p == null || "".equals(p);
    }

    /** Compares numbers by value, dates by time, the rest by their text; null is below all. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null) {
            return -1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date || a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return Objects.equals(a, b) ? 0 : a.toString().compareTo(b.toString());
    }

    @Override
    public Object clone() {
        ChangeableColumnRestriction copy = (ChangeableColumnRestriction) super.clone();
        copy.parameters = parameters.clone();
        return copy;
    }

    /** The human name with the parameters in place of the "?" marks. */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        String[] parts = (humanName.getTranslation() + " ").split("\\?", -1);
        for (int i = 0; i < parts.length; i++) {
            b.append(parts[i]);
            if (i < parts.length - 1) {
                b.append(i < parameters.length && !empty(parameters[i]) ? parameters[i] : "*");
            }
        }
        return b.toString().trim();
    }
}
