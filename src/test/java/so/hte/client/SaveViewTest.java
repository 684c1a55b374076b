/*
 * Each test opens the example in Edit mode, loads the last ten days (Rent, Power, Phone) and types
 * 99 as Power's amount, so the page starts changed. Changes are then sent with the Store item, or
 * with Yes when a reload asks to save first. The tests check what a reopen or reload brings back,
 * that verification errors stop the send and keep the page, that No discards the edits, and that a
 * stopped server keeps the changes. Actions that open modal dialogs are queued with later so the
 * test thread can answer them.
 */
package so.hte.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static so.hte.client.TestSupport.*;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import so.hte.RestrictedDataPage;
import so.hte.example.VD_Example;

/** The changes of the page go to the server (store action, or "Yes" on reload) and come back on load. */
public class SaveViewTest extends ExampleRun {

    /**
     * Milliseconds in a day, 24 × 3,600,000, as a long so that products such as -3 * DAY are long.
     */
    private static final long DAY = 24 * 3600000L;
    /**
     * Dialog texts must match exactly what answer looks for.
     */
    private static final String ASK = "Do you want to save your changes first?";
    private static final String ERRORS = "Cannot send the document - errors found!";
    /**
     * Reassigned when a test reopens the document; table must then be found again, because type
     * and row use it.
     */
    private VD_Example vd;
    private JTable table;

    @Before
    public void start() throws Exception {
        vd = open("Edit");
        chooseTime(vd, "Was valid last few days", 10);
        load(vd); // Rent, Power, Phone
        table = onEdt(() -> find(vd, JTable.class, t -> true));
        // Row 1, column 1 is Power's Amount; each test starts with this change unsaved.
        type(1, 1, "99"); // Power's amount
    }

    @Test
    public void storeSendsChangedAddedAndDeletedRows() {
        // The new row is appended as row 3, after the three loaded rows.
        run(() -> item("New row").doClick());
        type(3, 0, "Gas");
        // Column 5 is the start time; a start one day ago keeps Gas inside the last ten days when
        // it is reloaded.
        type(3, 5, time(-DAY));
        // Row 0 (Rent) is selected so that "Delete row" removes it after the confirmation is
        // answered.
        run(() -> table.setRowSelectionInterval(0, 0));
        later(() -> item("Delete row").doClick());
        answer("Do you really want to delete this row?", "Yes");
        later(() -> item("Store").doClick());
        answer("View saved", "OK");
        // Once stored the page is no longer changed, and the document then closes.
        assertFalse(onEdt(() -> vd.get_D_HTE().getRestrictedPage().isChanged()));
        waitFor("the document closed", () -> !vd.isShowing());

        vd = open("Edit"); // loads the remembered restriction
        // Waits until the button is enabled and rows are shown, so the remembered restriction has
        // finished loading.
        waitFor("the load", () -> button(navigator(vd), "Load the view").isEnabled() && !names(vd).isEmpty());
        table = onEdt(() -> find(vd, JTable.class, t -> true));
        // Rent is gone, Gas comes back from the server, and Power keeps the stored 99.
        assertEquals(Arrays.asList("Power", "Phone", "Gas"), names(vd));
        // The cell is read as a Number and compared by doubleValue with zero tolerance.
        assertEquals(99.0, ((Number) row(0)[1]).doubleValue(), 0);
    }

    @Test
    public void reloadWithChangesCancelKeepsThePageYesSavesFirst() {
        // The page is kept so the test can check that Cancel leaves the very same page object.
        RestrictedDataPage page = onEdt(() -> vd.get_D_HTE().getRestrictedPage());
        later(() -> button(navigator(vd), "Load the view").doClick());
        answer(ASK, "Cancel");
        assertTrue(onEdt(() -> vd.get_D_HTE().getRestrictedPage() == page && page.isChanged()));

        chooseTime(vd, "Was valid last few weeks", 2); // the same rows; the cancelled Last 10 days stays in the history
        later(() -> button(navigator(vd), "Load the view").doClick());
        // Yes saves first and then loads the newly chosen restriction.
        answer(ASK, "Yes");
        answer("View saved", "OK");
        awaitLoad(vd, page);
        assertEquals(Arrays.asList("Rent", "Power", "Phone"), names(vd));
        assertEquals(99.0, ((Number) row(1)[1]).doubleValue(), 0);
        assertEquals("Last 10 days", onEdt(() -> historyMenu(vd).getItem(1).getText()));
    }

    @Test
    public void verificationErrorsSendNothing() {
        type(1, 6, time(-3 * DAY)); // Power's end before its start
        later(() -> item("Store").doClick());
        answer(ERRORS, "OK");
        // After the verification error the document stays open and nothing is sent.
        assertTrue(onEdt(vd::isShowing));

        RestrictedDataPage page = onEdt(() -> vd.get_D_HTE().getRestrictedPage());
        later(() -> button(navigator(vd), "Load the view").doClick());
        answer(ASK, "Yes");
        answer(ERRORS, "OK");
        // Yes hits the same error; the same page with its three rows stays and no reload happens.
        assertTrue(onEdt(() -> vd.get_D_HTE().getRestrictedPage() == page && page.size() == 3));

        later(() -> button(navigator(vd), "Load the view").doClick());
        // No discards the edits and reloads, so Power's amount comes back as 80.5 and its end time
        // as null from the server.
        answer(ASK, "No");
        awaitLoad(vd, page);
        assertEquals(80.5, ((Number) row(1)[1]).doubleValue(), 0);
        assertNull(row(1)[6]);
    }

    @Test
    public void serverDownOnStoreShowsTheErrorAndKeepsTheChanges() throws Exception {
        // The server is stopped before Store, so sending fails and the page must stay changed.
        server.stop();
        later(() -> item("Store").doClick());
        answer("Cannot save the view!", "OK");
        assertTrue(onEdt(() -> vd.isShowing() && vd.get_D_HTE().getRestrictedPage().isChanged()));
    }

    /** Edits a cell as the table's editor does: the text into the cell's component, then stop editing. */
    private void type(int row, int column, String text) {
        // editCellAt opens the cell's editor; for a combo box editor the text goes into the
        // combo's own editor field, and stopCellEditing commits the value to the model.
        run(() -> {
            table.editCellAt(row, column);
            Component c = table.getEditorComponent();
            JTextField f = (JTextField) (c instanceof JComboBox ? ((JComboBox<?>) c).getEditor().getEditorComponent() : c);
            f.setText(text);
            table.getCellEditor().stopCellEditing();
        });
        idle();
    }

    /**
     * Reads every column of view row i on the event thread, in view column order.
     */
    private Object[] row(int i) {
        return onEdt(() -> {
            Object[] values = new Object[table.getColumnCount()];
            for (int c = 0; c < values.length; c++) {
                values[c] = table.getValueAt(i, c);
            }
            return values;
        });
    }

    /**
     * fromNow is in milliseconds and may be negative for past times; the pattern matches the one
     * the table cells accept.
     */
    private static String time(long fromNow) {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date(System.currentTimeMillis() + fromNow));
    }

    /**
     * Searches every menu in order and returns the first item with this text; null entries such as
     * separators are skipped.
     */
    private AbstractButton item(String text) {
        for (int i = 0; i < vd.getJMenuBar().getMenuCount(); i++) {
            JMenu m = vd.getJMenuBar().getMenu(i);
            for (int j = 0; j < m.getItemCount(); j++) {
                if (m.getItem(j) != null && text.equals(m.getItem(j).getText())) {
                    return m.getItem(j);
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }
}
