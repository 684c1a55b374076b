package so.hte.client;

import javax.swing.JComponent;

import so.kernel.core.Data;

/**
 * Editor of a custom column (VD_HTE.addColumnSpecial).
 */
public interface HTCellEditor {

    /**
     * @param value the cell value, may be null
     * @return the component showing the value, never null
     */
    JComponent getTableCellView(Object value);

    /**
     * Edits the cell value held in data (e.g. in a modal dialog) before returning.
     */
    void editCell(VD_HTE vd, Data data);
}
