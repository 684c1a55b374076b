/*
 * Shows a modal dialog for choosing one or two key columns of the document's view and keeps the
 * choice in static state. showDialog rebuilds the combos and panel with initGUI, preselects them
 * from the view options with setDefaults, shows the dialog, then stores the selection for
 * getKeyIndex. All fields are static, so each call replaces the previous widgets.
 */
package so.hte.client;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import so.i18n.IntlObj;
import so.swing.KComboBox;
import so.swing.KOptionPane;

/**
 * Key columns choose box of the column view: one or two columns.
 */
public class ColumnViewDialog {

    private static KComboBox first;
    private static KComboBox second;
    private static JPanel messagePanel;
    private static int[] keyIndex = {0};

    private ColumnViewDialog() {}

    public static int showDialog(Frame parent, VD_HTE vd) {
        int columns = vd.getColumnCount(); // data columns: ColumnView reads the keys with TableRow.get
        initGUI(vd, columns);
        setDefaults(vd, columns);
        int iResult = KOptionPane.showConfirmDialog(parent, messagePanel, lng("Choose"), JOptionPane.OK_CANCEL_OPTION);
        // The selection is read and stored whatever button closed the dialog; the caller checks
        // iResult.
        int k1 = Math.max(first.getSelectedIndex(), 0);
        int k2 = second.getSelectedIndex();
        // With 3 columns, second at index 3 ("none") or equal to the first key gives {k1}; first 0
        // and second 2 give {0, 2}.
        keyIndex = (k2 < 0 || k2 >= columns || k2 == k1) ? new int[] {k1} : new int[] {k1, k2};
        return iResult;
    }

    /** @return the 1 or 2 distinct VD column indexes chosen as keys */
    public static int[] getKeyIndex() {
        return keyIndex;
    }

    private static void initGUI(VD_HTE vd, int columns) {
        Object[] names = new Object[columns + 1];
        for (int i = 0; i < columns; i++) {
            names[i] = vd.getColumnNameAt(i);
        }
        // The extra last entry, at index columns, is the "none" choice, offered only by the second
        // combo.
        names[columns] = lng("none");
        Object[] firstNames = new Object[columns];
        System.arraycopy(names, 0, firstNames, 0, columns);
        first = new KComboBox(firstNames);
        second = new KComboBox(names);

        messagePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridwidth = 2;
        c.insets = new Insets(10, 20, 10, 20);
        // The heading spans both grid columns; addRow then places each label in column 0 and its
        // combo in column 1.
        messagePanel.add(new JLabel(lng("Choose the key columns:")), c);
        addRow(new JLabel(lng("First key column")), first, 1);
        addRow(new JLabel(lng("Second key column")), second, 2);
    }

    private static void addRow(JLabel label, JComponent combo, int row) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 20, 10, 20);
        messagePanel.add(label, c);
        c.gridx = 1;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1d;
        c.insets = new Insets(0, 0, 10, 20);
        messagePanel.add(combo, c);
    }

    private static void setDefaults(VD_HTE vd, int columns) {
        int[] chosen = vd.getViewOptions().getColumnChoosed();
        // An out-of-range or missing first key falls back to column 0, and the second key is only
        // used when the first was valid.
        boolean valid = chosen != null && chosen.length > 0 && chosen[0] >= 0 && chosen[0] < columns;
        first.setSelectedIndex(valid ? chosen[0] : 0);
        boolean two = valid && chosen.length > 1 && chosen[1] >= 0 && chosen[1] < columns;
        // Index columns selects "none".
        second.setSelectedIndex(two ? chosen[1] : columns);
    }

    public static String lng(String toTranslate) {
        return IntlObj.createMessage("hte", toTranslate);
    }
}
