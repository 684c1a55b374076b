/* Stand-in for the SO kernel framework (not the product): a text field document limited to the pattern's length. */
package so.kernel.core.client.facets;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import so.kernel.core.format.TextPatternFormatter;

/** Plain document that keeps at most as many characters as the pattern has (no limit for an empty pattern). */
public class TextDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int max;

    public TextDocument(TextPatternFormatter format) {
        String p = format == null ? null : format.getPattern();
        max = p == null ? 0 : p.length();
    }

    @Override
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (str != null && max > 0 && getLength() + str.length() > max) {
            str = str.substring(0, Math.max(0, max - getLength()));
        }
        super.insertString(offs, str, a);
    }
}
