/* Stand-in for the SO kernel framework (not the product): an editable box for typed dates. */
package so.swing;

import javax.swing.JComboBox;

/** Editable combo box with no items; its editor component is a JTextField. */
public class KPopupBox extends JComboBox<Object> {

    private static final long serialVersionUID = 1L;

    public KPopupBox() {
        setEditable(true);
    }
}
