/* Stand-in for the SO kernel framework (not the product): binds a Number Data to a JTextField through a DecimalFormat. */
package so.kernel.core.client.facets;

import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import so.kernel.core.Data;

/** Number facet: the content is a Number (a Double when typed; null for an empty field). */
public class VisualFacetDecimalNumberFormated<C extends JTextField> extends AbstractVisualFacet<C>
        implements LabelFormatterFacet {

    private final DecimalFormat format;
    /** the value shown when the editing began: text that is not a number gives it back */
    private Object shown;

    public VisualFacetDecimalNumberFormated(Data data, C field, DecimalFormat format) {
        super(data, field);
        this.format = format;
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { userEdit(); }
            public void removeUpdate(DocumentEvent e) { userEdit(); }
            public void changedUpdate(DocumentEvent e) { }
        });
    }

    private String text(Object value) {
        return value instanceof Number ? format.format(value) : value == null ? "" : value.toString();
    }

    /** shows the number selected: a number typed into the field replaces it */
    protected void updateComponent(Object value) {
        shown = value;
        getComponent().setText(text(value));
        getComponent().selectAll();
    }

    /** parses the text; text that is not a whole number leaves the value shown when the editing began. */
    protected void updateData() {
        String s = getComponent().getText().trim();
        Object old = getData().getContent();
        if (s.equals(text(old))) {
            return;
        }
        if (s.isEmpty()) {
            store(null);
            return;
        }
        ParsePosition pos = new ParsePosition(0);
        Number n = format.parse(s, pos);
        if (n == null || pos.getIndex() != s.length()) {
            store(shown);
            return;
        }
        if (old instanceof Number && ((Number) old).doubleValue() == n.doubleValue()) {
            return;
        }
        store(Double.valueOf(n.doubleValue()));
    }

    public void formatLabel(JLabel label, Object value) {
        label.setText(text(value));
        label.setHorizontalAlignment(JLabel.RIGHT);
    }
}
