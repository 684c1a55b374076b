/* Stand-in for the SO kernel framework (not the product): preferences kept across runs in a file per name. */
package so.kernel.client.appprefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import so.kernel.core.appprefs.AppPrefs;
import so.util.DebugOutput;

/**
 * The preferences of one name, kept in the file <name>.prefs of the folder named by the system property
 * so.prefs.dir (default ${user.home}/.so-hte/prefs): a serialized map id -> key -> value.
 */
public class AppsPreferences {

    private static final Map<File, AppsPreferences> INSTANCES = new HashMap<File, AppsPreferences>();

    private final File file;
    private final HashMap<String, HashMap<String, Object>> values;

    private AppsPreferences(File file) {
        this.file = file;
        this.values = load(file);
    }

    public static AppsPreferences getInstance(String name) {
        File dir = new File(System.getProperty("so.prefs.dir",
                System.getProperty("user.home") + File.separator + ".so-hte" + File.separator + "prefs"));
        synchronized (AppPrefs.class) {
            return INSTANCES.computeIfAbsent(new File(dir, name + ".prefs"), AppsPreferences::new);
        }
    }

    /** The preferences of that id (never null). */
    public AppPrefs getAppPrefsFor(String id) {
        synchronized (AppPrefs.class) {
            return new AppPrefs(values.computeIfAbsent(id, k -> new HashMap<String, Object>()), this::save);
        }
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, HashMap<String, Object>> load(File file) {
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, HashMap<String, Object>>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                DebugOutput.warning("Cannot read the preferences " + file + ": " + e);
            }
        }
        return new HashMap<String, HashMap<String, Object>>();
    }

    private void save() {
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(values);
        } catch (IOException e) {
            DebugOutput.warning("Cannot write the preferences " + file + ": " + e);
        }
    }
}
