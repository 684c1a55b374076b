/* Stand-in for the SO kernel framework (not the product): an editable box for typed dates. */
package so.swing;

import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/** Editable combo box with no items; its editor component is a JTextField. */
public class KPopupBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;

    public KPopupBox() {
        setEditable(true);
        // neither the text field nor the box takes Enter: it goes on to the enclosing component, e.g. the table
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        ((JComponent) getEditor().getEditorComponent()).getInputMap().put(enter, "none");
        getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enter, "none");
    }
}
