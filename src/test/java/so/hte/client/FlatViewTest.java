/*
 * Drives the example's flat table end to end: each test opens the example in an operation,
 * restricts it to the last six weeks, loads the four seeded rows, then works the table through its
 * "_newCell" action, header clicks, menu actions and dialogs. The checks read both the document's
 * page and the table, since sorting makes view rows differ from page rows. The helpers share vd
 * and table, which openLoaded sets, so that call comes first in every test.
 */
package so.hte.client;

import static org.junit.Assert.*;
import static so.hte.client.TestSupport.*;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;

import org.junit.Test;

import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.example.VD_Example;
import so.kernel.client.DesktopMain;
import so.swing.KPopupBox;
import so.util.TableSorter;

/** The flat table of the example, opened in "Edit" with "Last 6 weeks" loaded. */
public class FlatViewTest extends ExampleRun {

    private VD_Example vd;
    private JTable table;

    private void openLoaded(String operation) {
        vd = open(operation);
        chooseTime(vd, "Was valid last few weeks", 6);
        load(vd);
        table = onEdt(() -> find(vd, JTable.class, t -> true));
        assertEquals(4, page().size()); // Rent, Power, Water, Phone
    }

    private RestrictedDataPage page() {
        return vd.get_D_HTE().getRestrictedPage();
    }

    private TableRow row(int i) {
        return onEdt(() -> page().get(i));
    }

    private VP_FlatView flat() {
        return onEdt(() -> find(vd, VP_FlatView.class, p -> true));
    }

    /** Enter (or Tab) as the table's key binding runs it. */
    private void next() {
        // Runs the action bound in the table's action map, then idle(), so the next step sees the
        // cell the action moved to.
        run(() -> table.getActionMap().get("_newCell").actionPerformed(new ActionEvent(table, 0, null)));
        idle();
    }

    /** Clicks the cell: the table gets the focus and edits the cell. */
    private void edit(int row, int column) {
        run(() -> table.requestFocus());
        // Editing starts only once the table owns the focus; the cell is selected before
        // editCellAt so selection and editing agree.
        waitFor("the focus in the table", () -> table.isFocusOwner());
        run(() -> {
            table.changeSelection(row, column, false, false);
            table.editCellAt(row, column);
        });
    }

    private JTextField field() {
        // When the editor is a KPopupBox the text field is its own editor's component; any other
        // editor is cast to JTextField directly, so the helper fits text cells only.
        return onEdt(() -> table.getEditorComponent() instanceof KPopupBox
                ? (JTextField) ((KPopupBox) table.getEditorComponent()).getEditor().getEditorComponent()
                : (JTextField) table.getEditorComponent());
    }

    private void clickHeader(int column) {
        run(() -> {
            JTableHeader h = table.getTableHeader();
            Rectangle r = h.getHeaderRect(column);
            // A single MOUSE_CLICKED five pixels into the column's header rectangle, as a sort
            // click.
            h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, 5, 1, false));
        });
    }

    private String tip(JTable t, int row, int column) {
        return onEdt(() -> {
            Rectangle r = t.getCellRect(row, column, true);
            // The tooltip is asked for at a point two pixels inside the cell, so the text is that
            // of the cell alone.
            return t.getToolTipText(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 2, r.y + 2, 0, false));
        });
    }

    private static Date date(String pattern, String text) throws Exception {
        return new SimpleDateFormat(pattern).parse(text);
    }

    @Test
    public void headerSortsKeepingBlankRowLastAndTipsShowCountErrorsAndWarnings() {
        openLoaded("Edit");
        later(() -> vd.new_base_actionPerformed(null));
        // new_base_actionPerformed runs through later(), and the wait is for the fifth, blank row.
        waitFor("the blank row", () -> page().size() == 5);
        TableSorter sorter = (TableSorter) table.getModel();
        // Amount column: the first click sorts ascending and shows down.gif, the second descending
        // with up.gif.
        double[][] orders = {{30, 45, 80.5, 1200}, {1200, 80.5, 45, 30}};
        String[] arrows = {"down.gif", "up.gif"};
        for (int k = 0; k < 2; k++) {
            clickHeader(1);
            for (int i = 0; i < 4; i++) {
                assertEquals(orders[k][i], ((Number) sorter.getValueAt(i, 1)).doubleValue(), 0.001);
            }
            assertNull(sorter.getValueAt(4, 0)); // the blank row stays last
            // The arrow is the JLabel with an icon inside the component the column's header
            // renderer returns.
            JLabel arrow = onEdt(() -> find((Container) table.getColumnModel().getColumn(1).getHeaderRenderer()
                    .getTableCellRendererComponent(table, "Amount", false, false, -1, 1), JLabel.class, l -> l.getIcon() != null));
            assertTrue(((ImageIcon) arrow.getIcon()).getDescription().endsWith(arrows[k]));
        }
        // The header tooltip counts all five rows, the blank one included.
        assertEquals("There are 5 records", onEdt(() -> table.getTableHeader().getToolTipText(
                new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false))));
        // the blank row has no start time (an error); a copy of Rent overlaps Rent (a warning)
        run(() -> {
            page().addWithoutCheck(page().get(0).replicate());
            // Verification runs on row 0 and refreshRestrictedPage follows, so the tooltips and
            // backgrounds below show the new marks.
            vd.get_D_HTE().fireRowVerify(0);
            flat().refreshRestrictedPage();
        });
        int blank = sorter.getModelIndex(4);
        int rent = sorter.getModelIndex(0);
        // Errors show in red and warnings in pink, each on its row's column 5 or 6 cell, with the
        // matching default backgrounds.
        assertTrue(tip(table, blank, 5).contains("Error: <font color=\"red\">No start time set."));
        assertTrue(tip(table, rent, 6).contains("Warning: <font color=\"pink\">This time interval coincides"));
        assertEquals(flat().getDefaultErrorJTextFieldBackground(),
                onEdt(() -> table.prepareRenderer(table.getCellRenderer(blank, 5), blank, 5).getBackground()));
        assertEquals(flat().getDefaultWarningJTextFieldBackground(),
                onEdt(() -> table.prepareRenderer(table.getCellRenderer(rent, 6), rent, 6).getBackground()));
    }

    @Test
    public void typedValuesLandInThePageWithTheirTypesAndEnterMovesOn() throws Exception {
        openLoaded("Edit");
        edit(0, 0);
        // Each value is set in the open editor, and next() commits it and opens the following
        // column.
        run(() -> field().setText("Rent2"));
        next();
        type(field(), "1234.5"); // it replaces the number shown
        next();
        // The due date column takes MM/dd/yyyy, the start column MM/dd/yyyy HH:mm.
        run(() -> field().setText("01/15/2027"));
        next();
        run(() -> ((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(2)); // "Gamma"
        // Leaving the choice column opens the note dialog, so next() runs through later() and the
        // test waits for the dialog's field.
        later(this::next);
        waitFor("the note dialog", () -> dialogField() != null);
        run(() -> dialogField().setText("weekly"));
        answer("Note:", "OK");
        // the window manager gives the desktop the focus back: to the component Java restores it to
        run(() -> DesktopMain.sharedInstance().getMostRecentFocusOwner().requestFocus());
        waitFor("the focus back in the table", () -> table.isFocusOwner());
        next();
        run(() -> field().setText("12/31/2099 10:00")); // a start after the end
        next();
        TableRow r = row(0);
        assertEquals("Rent2", r.get(0));
        assertEquals(1234.5, ((Number) r.get(1)).doubleValue(), 0.001);
        assertEquals(date("MM/dd/yyyy", "01/15/2027"), r.get(2));
        // The choice shown as "Gamma" is stored as "C".
        assertEquals("C", r.get(3));
        assertEquals("weekly", r.get(4));
        assertEquals(date("MM/dd/yyyy HH:mm", "12/31/2099 10:00"), r.getStartTime());
        // Enter from the start cell moves the edit to the end cell, column 6.
        assertEquals(6, (int) onEdt(() -> table.getEditingColumn()));
        // leaving the start cell verified it
        assertTrue(page().getErrorContainer().hasError(r, 6));
        // past the last cell of the last row: a new row, edited in its first cell
        edit(3, 6);
        next();
        assertEquals(5, page().size());
        assertEquals(4, (int) onEdt(() -> table.getEditingRow()));
        assertEquals(0, (int) onEdt(() -> table.getEditingColumn()));
        // a number with trailing letters leaves the amount the cell had
        edit(0, 1);
        type(field(), "7x");
        next();
        assertEquals(1234.5, ((Number) row(0).get(1)).doubleValue(), 0.001);
    }

    private static JDialog dialog() {
        // The first showing JDialog among all windows, or null when none shows.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private static JTextField dialogField() {
        return dialog() == null ? null : find(dialog(), JTextField.class, f -> true);
    }

    @Test
    public void notEditableOutsideEdit() {
        openLoaded("View");
        // In View the table refuses to start editing.
        assertFalse(onEdt(() -> table.editCellAt(0, 0)));
    }

    @Test
    public void newRowIsBlankAndEditedAndASecondIsRefused() {
        openLoaded("Edit");
        later(() -> vd.new_base_actionPerformed(null));
        waitFor("the new row edited in its first cell", () -> table.getEditingRow() == 4 && table.getEditingColumn() == 0);
        assertEquals(new TableRow(5), row(4));
        later(() -> vd.new_base_actionPerformed(null));
        // While the blank last row is still unfilled, a second new row is refused with a message.
        answer("Please, fill in the last inserted row first.", "OK");
        // Enter past the last cell of a blank last row stays there
        edit(4, 6);
        later(this::next);
        idle();
        // No dialog comes up and no sixth row is added.
        assertNull(onEdt(FlatViewTest::dialog));
        assertEquals(5, page().size());
    }

    @Test
    public void deleteRowAsksAndYesRemovesTheRow() {
        openLoaded("Edit");
        TableRow power = row(1);
        run(() -> table.changeSelection(1, 0, false, false));
        later(() -> vd.del_base_actionPerformed(null));
        // Answering No leaves all four rows.
        answer("Do you really want to delete this row?", "No");
        assertEquals(4, page().size());
        later(() -> vd.del_base_actionPerformed(null));
        answer("Do you really want to delete this row?", "Yes");
        assertEquals(-1, page().findRow(power));
        assertEquals(3, (int) onEdt(() -> table.getRowCount()));
        // The removed row moves into the deleted rows, the list HTE_UpdateRestrictedDataPageEvent
        // sends back as the rows were loaded.
        assertTrue(page().getDeletedRows().contains(power));
    }

    @Test
    public void replicateCopiesTheRowsOfTheIntervalIntoTheEditedNextOne() throws Exception {
        openLoaded("Edit");
        TableRow rent = row(0);
        TableRow phone = row(3);
        run(() -> {
            // Phone gets Rent's interval, so both rows fall in the interval replicated from the
            // selected Rent.
            phone.setStartTime(rent.getStartTime());
            phone.setEndTime(rent.getEndTime());
            table.changeSelection(0, 0, false, false);
        });
        long length = rent.getEndTime().getTime() - rent.getStartTime().getTime();
        later(() -> vd.replicate_inteval_actionPerformed(null));
        waitFor("the replicate dialog", () -> dialogField() != null);
        SimpleDateFormat f = new SimpleDateFormat(vd.getStartTimePattern());
        JTextField[] fields = onEdt(() -> findAll(dialog(), JTextField.class, t -> true).toArray(new JTextField[0]));
        // The dialog proposes the next interval of the same length: for a Rent from day 1 to day
        // 31 the fields show day 31 and day 61.
        assertEquals(f.format(rent.getEndTime()), fields[0].getText());
        assertEquals(f.format(new Date(rent.getEndTime().getTime() + length)), fields[1].getText());
        run(() -> fields[1].setText("12/31/2099 10:00"));
        // The dialog's message counts the rows sharing the interval, here Rent and Phone.
        answer("Replicate 2 row(s)", "OK");
        assertEquals(6, page().size());
        for (int i = 4; i < 6; i++) {
            assertEquals(i == 4 ? "Rent" : "Phone", row(i).get(0));
            // The copies, appended as rows 4 and 5 in page order, start at Rent's end and end at
            // the typed time.
            assertEquals(rent.getEndTime(), row(i).getStartTime());
            assertEquals(date(vd.getStartTimePattern(), "12/31/2099 10:00"), row(i).getEndTime());
        }
        assertEquals(6, (int) onEdt(() -> table.getRowCount()));
    }

    @Test
    public void replicateRefusesWithoutSelectionWithoutEndAndOnACoincidingInterval() {
        openLoaded("Edit");
        later(() -> vd.replicate_inteval_actionPerformed(null));
        answer("No row selected", "OK");
        run(() -> table.changeSelection(1, 0, false, false)); // Power: still valid
        later(() -> vd.replicate_inteval_actionPerformed(null));
        answer("No end time set.", "OK");
        // The same interval is replicated twice: the first copy goes in, the second coincides with
        // it and is refused after OK.
        for (int i = 0; i < 2; i++) {
            run(() -> table.changeSelection(0, 0, false, false));
            later(() -> vd.replicate_inteval_actionPerformed(null));
            answer("Replicate 1 row(s)", "OK");
        }
        answer("This new time interval coincides with a previously existing one.", "OK");
        assertEquals(5, page().size());
    }

    @Test
    public void zoomSetsTheRowHeightAndComesBackWhenReopened() {
        openLoaded("Edit");
        run(() -> find(vd, JSlider.class, x -> true).setValue(40));
        assertEquals(40, (int) onEdt(() -> table.getRowHeight()));
        // The zoom value also goes to the binder space environment under ZOOM_TOOLBAR_PREFERENCE,
        // which is where the reopened document finds it once the desktop file is gone.
        assertEquals(40, vd.getBinder().getBinderSpaceEnvironment().get(VD_HTE.ZOOM_TOOLBAR_PREFERENCE));
        close();
        new File(System.getProperty("so.desktop.file")).delete(); // from the environment only
        openLoaded("Edit");
        assertEquals(40, (int) onEdt(() -> find(vd, JSlider.class, x -> true).getValue()));
        assertEquals(40, (int) onEdt(() -> table.getRowHeight()));
        run(() -> find(vd, JSlider.class, x -> true).setValue(20)); // the default, for the next tests of the run
    }

    @Test
    public void jumpToCellSelectsAndEditsIt() {
        openLoaded("Edit");
        clickHeader(1); // sorted by amount: Water, Phone, Power, Rent
        // Model row 1 is Power, shown at view row 2 after the sort; the edit and selection are
        // checked in view coordinates.
        vd.jumpToCell(1, 2); // Power's due date
        waitFor("the cell edited", () -> table.getEditingRow() == 2 && table.getEditingColumn() == 2);
        assertEquals(2, (int) onEdt(() -> table.getSelectedRow()));
        assertEquals(2, (int) onEdt(() -> table.getSelectedColumn()));
    }
}
