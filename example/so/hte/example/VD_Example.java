/*
 * Lays out the expense table: one column of each kind the base view offers, named by the same ids
 * as the document's columns, with start and end times shown to the minute. The note column uses a
 * custom cell that shows its text as a label and edits it in a modal input dialog.
 */
package so.hte.example;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import so.hte.client.HTCellEditor;
import so.hte.client.VD_HTE;
import so.kernel.client.DesktopMain;
import so.kernel.core.Data;

/**
 * The example visual document: one column of every kind.
 */
public class VD_Example extends VD_HTE {

    private static final long serialVersionUID = 1L;

    public VD_Example() {
        super("Expenses");
        setStartTimePattern("MM/dd/yyyy HH:mm");
        setEndTimePattern("MM/dd/yyyy HH:mm");
    }

    protected void defineClientEditor() {
        addColumnText("NAME", "Name", "XXXXXXXXXXXXXXXXXXXX");
        addColumnNumeric("AMOUNT", "Amount", "#,##0.00");
        addColumnDate("DUE", "Due date", "MM/dd/yyyy");
        addColumnChoice("CATEGORY", "Category", new Object[] {"A", "B", "C"}, new String[] {"Alpha", "Beta", "Gamma"});
        addColumnSpecial("NOTE", "Note", new NoteEditor());
    }

    /** A custom cell: a label, edited in an input dialog. */
    static class NoteEditor implements HTCellEditor {

        public JComponent getTableCellView(Object value) {
            return new JLabel(value == null ? "" : value.toString());
        }

        public void editCell(VD_HTE vd, Data data) {
            Object note = JOptionPane.showInputDialog(DesktopMain.sharedInstance(), "Note:", data.getContent());
            // A cancelled dialog returns null and leaves the note unchanged, while an empty entry
            // is still written.
            if (note != null) {
                data.tryToSetContent(note);
            }
        }
    }
}
