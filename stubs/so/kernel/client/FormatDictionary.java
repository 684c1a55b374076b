/* Stand-in for the SO kernel framework (not the product): turns column format patterns into formatters. */
package so.kernel.client;

import java.text.DecimalFormat;

import so.kernel.core.format.TextPatternFormatter;

/** Gives the formatter for a column's format pattern. */
public class FormatDictionary {

    private static final FormatDictionary INSTANCE = new FormatDictionary();

    public static FormatDictionary getInstance() {
        return INSTANCE;
    }

    public TextPatternFormatter getTextFormat(String pattern) {
        return new TextPatternFormatter(pattern);
    }

    /** a new DecimalFormat (of the default locale) per call: DecimalFormat is not thread-safe. */
    public DecimalFormat getNumericFormat(String pattern) {
        return pattern == null ? new DecimalFormat() : new DecimalFormat(pattern);
    }
}
