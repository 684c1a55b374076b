package so.hte.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static so.hte.client.TestSupport.*;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.table.JTableHeader;

import org.junit.Before;
import org.junit.Test;

import so.hte.TableRow;
import so.hte.client.tabletreeview.HistorizedNode;
import so.hte.example.VD_Example;
import so.hte.server.HTEServer;
import so.swing.tabletree.KTableTree;
import so.swing.tabletree.Node;

/** The TableTree viewpoint: its four views, editing, jumpToCell, new and delete rows. */
public class TableTreeViewTest extends ExampleRun {

    /**
     * One hour in milliseconds. tree() shows dates as whole hours from base.
     */
    private static final long H = 3600000L;
    /**
     * The current hour rounded down, less 100 hours: at 10:37 this gives 10:00, four days and four
     * hours earlier. Every row starts between 106 and 40 hours ago, inside the five-week
     * restriction.
     */
    private final long base = System.currentTimeMillis() / H * H - 100 * H;
    private VD_Example vd;

    /** The server holds rows valid in the last 5 weeks (times in hours from base); they are loaded, then the tree is shown. */
    @Before
    public void start() throws Exception {
        server.stop(); // fresh prefs and desktop file; the server below holds these rows instead
        // Port 0 makes the server socket take a free port.
        System.setProperty("hte.server", "localhost:0");
        // Each row is given as name, amount, category, start hour and end hour; an end below 0 is
        // an open end.
        server = HTEServer.start(Arrays.asList(row("Rent", 45, "A", 0, 12), row("Water", 1200, "B", 0, 12),
                row("Phone", 45, "A", 6, 24), row("Power", 80, "B", 24, 36), row("Tax", 300, "C", 60, -1),
                row("Gas", 7, "C", 14, 18), row("Fee", 1000, "A", 30, 36), row("Tip", 2000, "B", -6, 3)));
        vd = open("Edit");
        chooseTime(vd, "Was valid last few weeks", 5);
        load(vd);
        click("TableTree viewpoint");
        idle();
    }

    @Test
    public void realtimeViewByIntervalThenBackToTable() {
        // Parents come in start order. Rent and Water share 0-12, and Tax's open end shows as
        // "60-".
        assertEquals("-6-3:Tip 0-12:Rent,Water 6-24:Phone 14-18:Gas 24-36:Power 30-36:Fee 60-:Tax", tree());
        // Row 0 is a parent, so it can't be replicated or edited.
        assertFalse(onEdt(() -> item("Replicate").isEnabled() || table().isCellEditable(0, 2))); // a group row
        click("Table viewpoint");
        idle();
        assertTrue(onEdt(() -> findAll(vd, KTableTree.class, t -> true).isEmpty() && item("Replicate").isEnabled()));
        assertEquals(1, (int) onEdt(() -> findAll(vd, VP_FlatView.class, p -> true).size()));
    }

    /** The overlapping intervals cut time into elementary periods (DateInterval's order, probes and equals(Date)). */
    @Test
    public void snapshotViewByElementaryPeriods() {
        click("Snapshot view");
        idle();
        // Every start and end is a cut: Tip's -6-3 and Rent's 0-12 give -6-0, 0-3 and 3-6. Periods
        // where no row is valid, such as 36-60, are not listed.
        assertEquals("-6-0:Tip 0-3:Rent,Water,Tip 3-6:Rent,Water 6-12:Rent,Water,Phone 12-14:Phone 14-18:Phone,Gas"
                + " 18-24:Phone 24-30:Power 30-36:Power,Fee 60-:Tax", tree());
    }

    @Test
    public void timeintervalViewByBucketsEmptyOnesDropped() {
        click("Timeinterval view");
        // Six-hour buckets start at -6. Tip (-6-3) falls in both -6-0 and 0-6, the empty buckets
        // from 36 to 60 are dropped, and Tax appears only under 60-66.
        choose("Choose time interval:", "OK", 6); // a row under each bucket it overlaps: Gas lies inside 12-18
        assertEquals("-6-0:Tip 0-6:Rent,Water,Tip 6-12:Rent,Water,Phone 12-18:Phone,Gas 18-24:Phone 24-30:Power"
                + " 30-36:Power,Fee 60-66:Tax", tree());
    }

    /** Column view: one parent per distinct pair of key values; Cancel in a dialog keeps the view and its menu item. */
    @Test
    public void columnViewByOneOrTwoKeys() {
        click("Column view");
        choose("Choose the key columns:", "OK", "Category", "Amount");
        // Parents are ordered by category, then by amount as a number, so 45.0 comes before
        // 1000.0.
        String byPair = "A-45.0:Rent,Phone A-1000.0:Fee B-80.0:Power B-1200.0:Water B-2000.0:Tip C-7.0:Gas C-300.0:Tax";
        assertEquals(byPair, tree());
        click("Timeinterval view");
        answer("Choose time interval:", "Cancel");
        assertEquals(byPair, tree());
        assertTrue(onEdt(() -> item("Column view").isSelected() && !item("Timeinterval view").isSelected()));
    }

    /** A changed key regroups the tree and reselects the row; a header click sorts numbers as numbers. */
    @Test
    public void keyEditRegroupsAndHeaderSorts() {
        click("Column view");
        choose("Choose the key columns:", "OK", "Category");
        // With one key, the second parent value is empty, hence "A-".
        assertEquals("A-:Rent,Phone,Fee B-:Water,Power,Tip C-:Tax,Gas", tree());
        vd.jumpToCell(2, 3); // Phone's Category
        waitFor("the editor", () -> table().isEditing());
        run(() -> {
            find(table(), JComboBox.class, c -> true).setSelectedItem("Gamma");
            table().getCellEditor().stopCellEditing();
        });
        idle();
        assertEquals("A-:Rent,Fee B-:Water,Power,Tip C-:Phone,Tax,Gas", tree());
        // The selection follows Phone to its new parent.
        assertEquals("Phone", onEdt(() -> leaf(table().getSelectedRow()).get(0)));
        run(() -> {
            JTableHeader h = table().getTableHeader();
            Rectangle r = h.getHeaderRect(2); // Amount
            // This is a single plain click just inside the Amount header cell.
            h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 1, false));
        });
        // Rows sort ascending by number within each parent: Power 80, Water 1200, Tip 2000. Sorted
        // as text, "1200" would come before "80".
        assertEquals("A-:Rent,Fee B-:Power,Water,Tip C-:Gas,Phone,Tax", tree());
    }

    /** New row: a blank row, edited at once, Enter to the next cell; Delete row: a leaf, after confirmation. */
    @Test
    public void newAndDeleteRows() {
        click("New row");
        waitFor("the new row edited", () -> table().isEditing() && table().getEditingColumn() == 0);
        // Calls the table's Enter action directly; null stands in for the key event.
        run(() -> table().getActionMap().get("_newCell").actionPerformed(null)); // Enter
        waitFor("the next cell edited", () -> table().getEditingColumn() == 1);
        click("New row");
        // A second new row is refused while the blank one is unfilled.
        answer("Please, fill the last inserted row first", "OK");
        click("Snapshot view"); // a row without interval goes under the last parent
        idle();
        // The blank row has no interval and no name, so it adds an empty name after Tax.
        assertTrue(tree().endsWith(" 60-:Tax,"));

        run(() -> table().moveColumn(2, 3)); // Name after Amount
        vd.jumpToCell(1, 0); // Water's name
        waitFor("Water selected", () -> table().getSelectedRow() >= 0
                && "Water".equals(leaf(table().getSelectedRow()).get(0)));
        assertEquals("Name", onEdt(() -> table().getColumnName(table().getEditingColumn())));
        click("Delete row");
        answer("Do you really want to delete this row?", "No");
        assertTrue(tree().contains("Water"));
        click("Delete row");
        answer("Do you really want to delete this row?", "Yes");
        assertFalse(tree().contains("Water"));
        // The blank row stays last, with a null name.
        assertEquals(Arrays.asList("Rent", "Phone", "Power", "Tax", "Gas", "Fee", "Tip", null), names(vd));
        run(() -> table().setRowSelectionInterval(0, 0)); // a parent: not deleted
        click("Delete row");
        idle();
        // The count is seven rows plus the blank one, because the parent was not deleted.
        assertEquals(8, names(vd).size());

        run(() -> vd.get_D_HTE().setRestrictedPage(null)); // nothing loaded: a new row has no parent yet
        click("New row");
        waitFor("the new row edited", () -> table().isEditing());
        click("Realtime view");
        idle();
        // With no page, the tree holds only the blank row, under one parent whose values are
        // empty; the same holds in all three views.
        assertEquals("-:", tree()); // the blank row, under the root
        click("Snapshot view");
        idle();
        assertEquals("-:", tree());
        click("Column view");
        choose("Choose the key columns:", "OK", "Category");
        assertEquals("-:", tree());
    }

    /** Starts a menu action that may open a modal dialog. */
    private void click(String text) {
        // Uses later because the action may open a modal dialog, and run would block until the
        // dialog closed.
        later(() -> item(text).doClick());
    }

    private JMenuItem item(String text) {
        return onEdt(() -> {
            for (int m = 0; m < vd.getJMenuBar().getMenuCount(); m++) {
                for (Component c : vd.getJMenuBar().getMenu(m).getMenuComponents()) {
                    // Only JMenuItem components are compared. A missing text fails the test.
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                        return (JMenuItem) c;
                    }
                }
            }
            throw new AssertionError(text);
        });
    }

    /** Waits for the dialog showing text, selects the items in its combo boxes and presses the button. */
    private static void choose(String text, String button, Object... items) {
        waitFor(text, () -> dialog(text) != null);
        run(() -> {
            for (int i = 0; i < items.length; i++) {
                // The i-th combo box in component order gets items[i]. Passing more items than
                // there are combo boxes throws IndexOutOfBoundsException.
                findAll(dialog(text), JComboBox.class, c -> true).get(i).setSelectedItem(items[i]);
            }
        });
        answer(text, button);
    }

    private static JDialog dialog(String text) {
        for (Window w : Window.getWindows()) {
            // The dialog must have a label equal to the text, unlike answer(), which matches any
            // part of the dialog's texts.
            if (w instanceof JDialog && w.isShowing()
                    && !findAll((JDialog) w, JLabel.class, l -> text.equals(l.getText())).isEmpty()) {
                return (JDialog) w;
            }
        }
        return null;
    }

    private TableRow row(String name, double amount, String category, long start, long end) {
        // Values are name, amount, a date at base, category and an empty last column. Start and
        // end are hours from base.
        return new TableRow(new Object[] {name, amount, new Date(base), category, null}, new Date(base + start * H),
                end < 0 ? null : new Date(base + end * H));
    }

    private KTableTree table() {
        return find(vd, KTableTree.class, t -> true);
    }

    private TableRow leaf(int row) {
        // Only rows under a parent hold a HistorizedNode; for a parent row this cast throws.
        return ((HistorizedNode) table().getTree().getPathForRow(row).getLastPathComponent()).getTableRow();
    }

    /** Parents as "column 0 - column 1" of the tree, each with the names of its rows. */
    private String tree() {
        return onEdt(() -> {
            Node root = (Node) table().getTree().getModel().getRoot();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < root.getChildCount(); i++) {
                Node p = (Node) root.getChildAt(i);
                // Each parent is written as "value 0-value 1:" followed by its rows' names, with
                // parents separated by a space.
                sb.append(i > 0 ? " " : "").append(text(p.getValueAt(0))).append('-').append(text(p.getValueAt(1))).append(':');
                for (int j = 0; j < p.getChildCount(); j++) {
                    sb.append(j > 0 ? "," : "").append(text(((HistorizedNode) p.getChildAt(j)).getTableRow().get(0)));
                }
            }
            return sb.toString();
        });
    }

    private String text(Object v) {
        // A date at base + 24 hours shows as "24", and null as an empty string.
        return v instanceof Date ? Long.toString((((Date) v).getTime() - base) / H) : v == null ? "" : v.toString();
    }
}
