package so.hte;

import java.io.Serializable;

/**
 * Base of the restrictions a view is loaded with. Two restrictions are equal when they are
 * of the same kind, whatever their values; toString shows the values.
 */
public abstract class AbstractRestriction implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /** Same kind of restriction (same class), the values are not compared. */
    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode();
    }
}
