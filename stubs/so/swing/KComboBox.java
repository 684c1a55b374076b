/* Stand-in for the SO kernel framework (not the product): the framework's combo box. */
package so.swing;

import java.awt.Dimension;

import javax.swing.JComboBox;

/** A plain combo box. */
public class KComboBox<E> extends JComboBox<E> {

    private static final long serialVersionUID = 1L;

    public KComboBox() {
    }

    public KComboBox(E[] items) {
        super(items);
    }

    /** Not stretched in height by a box layout (unless a maximum size was set). */
    @Override
    public Dimension getMaximumSize() {
        return isMaximumSizeSet() ? super.getMaximumSize() : new Dimension(Short.MAX_VALUE, getPreferredSize().height);
    }
}
