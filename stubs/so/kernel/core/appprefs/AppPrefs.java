/* Stand-in for the SO kernel framework (not the product): the saved preferences of one application id. */
package so.kernel.core.appprefs;

import java.util.Map;

/** Values by key; every change is written through to the owner's file. */
public class AppPrefs {

    private final Map<String, Object> values;
    private final Runnable save;

    /** values: the live map of this id; save: writes the owner's file (called under the AppPrefs.class lock). */
    public AppPrefs(Map<String, Object> values, Runnable save) {
        this.values = values;
        this.save = save;
    }

    public void putValue(String key, Object value) {
        synchronized (AppPrefs.class) {
            values.put(key, value);
            save.run();
        }
    }

    /** The value, or null when absent. */
    public Object getValue(String key) {
        synchronized (AppPrefs.class) {
            return values.get(key);
        }
    }
}
