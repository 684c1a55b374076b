/* Stand-in for the SO kernel framework (not the product): a map with int keys. */
package so.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Values by int key. */
public class HashMapInt<V> {

    private final Map<Integer, V> map = new HashMap<Integer, V>();

    public HashMapInt() {
    }

    public V get(int key) {
        return map.get(key);
    }

    public V put(int key, V value) {
        return map.put(key, value);
    }

    public Collection<V> values() {
        return map.values();
    }
}
