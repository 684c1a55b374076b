/*
 * Holds the document column a restriction applies to and how many external parameters it takes.
 * Both are fixed at construction.
 */
package so.hte;

import java.io.Serializable;

/** A restriction on one document column, taking a number of external parameters. */
public class ColumnRestriction implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Index in the layout read through getIntegralValueAt: data columns first, then start and end
     * time.
     */
    private final int column;
    private final int parameterCount;

    public ColumnRestriction(int column, int parameterCount) {
        this.column = column;
        this.parameterCount = parameterCount;
    }

    public int getColumn() {
        return column;
    }

    public int getExternalParameterNumber() {
        return parameterCount;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
