package so.hte;

import java.io.Serializable;

/** One row as the server streams it: the data values, then the start and end time. */
public class HRowItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] items;

    public HRowItem(Object[] items) {
        this.items = items;
    }

    public int size() {
        return items.length;
    }

    public Object get(int i) {
        return items[i];
    }
}
