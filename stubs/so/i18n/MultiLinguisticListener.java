/* Stand-in for the SO kernel framework (not the product): told when the user interface language changes. */
package so.i18n;

import java.util.Locale;

/** Listens to language changes. */
public interface MultiLinguisticListener {

    void languageChanged(Locale locale);
}
