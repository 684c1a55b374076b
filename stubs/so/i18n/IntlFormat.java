/* Stand-in for the SO kernel framework (not the product): a translated MessageFormat pattern. */
package so.i18n;

import java.text.MessageFormat;

/** Formats a translated pattern with arguments. */
public class IntlFormat {

    /** Translates the pattern (or uses it as given when it is no key) and formats it with MessageFormat. */
    public static String createMessage(String bundle, String pattern, Object[] args) {
        return MessageFormat.format(IntlObj.createMessage(bundle, pattern), args);
    }
}
