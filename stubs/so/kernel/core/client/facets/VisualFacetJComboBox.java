/* Stand-in for the SO kernel framework (not the product): binds a choice Data to a JComboBox (names shown, values stored). */
package so.kernel.core.client.facets;

import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import so.kernel.core.Data;

/** Choice facet: the combo box lists the names; the content is the value at the same index (null: none). */
@SuppressWarnings({"rawtypes", "unchecked"})
public class VisualFacetJComboBox<C extends JComboBox> extends AbstractVisualFacet<C>
        implements LabelFormatterFacet {

    private final Object[] values;
    private final String[] names;

    public VisualFacetJComboBox(Data data, C combo, Object[] values, String[] names) {
        super(data, combo);
        this.values = values;
        this.names = names;
        for (String n : names) {
            combo.addItem(n);
        }
        combo.setSelectedIndex(-1);
        combo.addActionListener(e -> userEdit());
    }

    private int indexOf(Object value) {
        for (int i = 0; i < values.length; i++) {
            if (Objects.equals(values[i], value)) {
                return i;
            }
        }
        return -1;
    }

    protected void updateComponent(Object value) {
        getComponent().setSelectedIndex(indexOf(value));
    }

    protected void updateData() {
        int i = getComponent().getSelectedIndex();
        store(i >= 0 && i < values.length ? values[i] : null);
    }

    public void formatLabel(JLabel label, Object value) {
        int i = indexOf(value);
        label.setText(i >= 0 && i < names.length ? names[i] : value == null ? "" : value.toString());
    }
}
