/* Stand-in for the SO kernel framework (not the product): an event with an id and a consumed flag. */
package so.kernel.core;

import java.io.Serializable;

/** An event fired on a binder or a data; a rule may consume it to stop its processing. */
public class KernelEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int id;
    private boolean consumed;

    public KernelEvent(int id) {
        this(null, id);
    }

    public KernelEvent(Object source, int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
