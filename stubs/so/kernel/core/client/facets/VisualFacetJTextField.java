/* Stand-in for the SO kernel framework (not the product): binds a text Data to a JTextField. */
package so.kernel.core.client.facets;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import so.kernel.core.Data;

/** Text facet: the content is a String (null for an empty field). */
public class VisualFacetJTextField<C extends JTextField> extends AbstractVisualFacet<C> {

    public VisualFacetJTextField(Data data, C field, TextDocument document) {
        this(data, field, document, false);
    }

    /** @param immediate true: every change the user types goes into the data at once. */
    public VisualFacetJTextField(Data data, C field, TextDocument document, boolean immediate) {
        super(data, field);
        field.setDocument(document);
        if (immediate) {
            document.addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) { userEdit(); }
                public void removeUpdate(DocumentEvent e) { userEdit(); }
                public void changedUpdate(DocumentEvent e) { }
            });
        }
    }

    protected void updateComponent(Object value) {
        getComponent().setText(value == null ? "" : value.toString());
    }

    protected void updateData() {
        String s = getComponent().getText();
        Object old = getData().getContent();
        if (!s.equals(old == null ? "" : old.toString())) {
            store(s.isEmpty() ? null : s);
        }
    }
}
