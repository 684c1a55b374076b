/* Stand-in for the SO kernel framework (not the product): the format pattern of a text column. */
package so.kernel.core.format;

/** Holds a text pattern; its length limits the text (see TextDocument). */
public class TextPatternFormatter {

    private final String pattern;

    public TextPatternFormatter(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }
}
