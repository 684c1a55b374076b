/* Stand-in for the SO kernel framework (not the product): an Enumeration over an Iterator. */
package so.util.collections;

import java.util.Enumeration;
import java.util.Iterator;

/** Adapts an iterator to the Enumeration interface. */
public class EnumerationIter<E> implements Enumeration<E> {

    private final Iterator<E> it;

    public EnumerationIter(Iterator<E> it) {
        this.it = it;
    }

    public boolean hasMoreElements() {
        return it.hasNext();
    }

    public E nextElement() {
        return it.next();
    }
}
