/* Stand-in for the SO kernel framework (not the product): a text translated through a resource bundle. */
package so.i18n;

import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

/** A key of a resource bundle; its translation falls back to the key itself. */
public class IntlObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String bundle;
    private final String key;

    public IntlObj(String bundle, String key) {
        this.bundle = bundle;
        this.key = key;
    }

    /** The translation of key in bundle, or key when there is none. */
    public static String createMessage(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public String getTranslation() {
        return createMessage(bundle, key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntlObj && Objects.equals(bundle, ((IntlObj) o).bundle) && Objects.equals(key, ((IntlObj) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hash(bundle, key);
    }

    @Override
    public String toString() {
        return getTranslation();
    }
}
