/* Stand-in for the SO kernel framework (not the product): settings shared by all binders of the run. */
package so.kernel.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** A thread-safe map of global settings. */
public class BinderSpaceEnvironment {

    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }
}
