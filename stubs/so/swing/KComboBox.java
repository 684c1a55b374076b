/* Stand-in for the SO kernel framework (not the product): the framework's combo box. */
package so.swing;

import javax.swing.JComboBox;

/** A plain combo box. */
public class KComboBox<E> extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    public KComboBox() {
    }

    public KComboBox(E[] items) {
        super(items);
    }
}
