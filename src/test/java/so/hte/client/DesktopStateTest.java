/*
 * Checks that a document's state survives the desktop: zoom and row height, column order and
 * width, viewpoint and view option come back after the desktop closes and a new environment
 * starts. It also checks that a saved column index past the table's end is skipped, and that rows
 * added to a page already set on the document reach the table.
 */
package so.hte.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static so.hte.client.TestSupport.*;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.junit.Test;

import so.hte.RestrictedDataPage;
import so.hte.client.tabletreeview.DataAdapter;
import so.hte.example.ExampleMain;
import so.hte.example.VD_Example;
import so.kernel.core.Binder;
import so.kernel.core.events.DoCloseEvent;

/** The desktop saves a document's state and brings it back; the data source manager rule. */
public class DesktopStateTest extends ExampleRun {


    @Test
    public void stateComesBackInADocumentOpenedAfterTheDesktopClosed() {
        VD_Example vd = open("Edit");
        // The slider's 35 is later expected as the table's row height too, and moving view column
        // 1 to 3 is what leaves "Amount" at index 3.
        run(() -> {
            find(vd, JSlider.class, s -> true).setValue(35);
            TableColumnModel columns = table(vd).getColumnModel();
            columns.moveColumn(1, 3); // Amount after Category
            columns.getColumn(0).setPreferredWidth(300);
        });
        idle();
        // The width is read after idle() and from the column model, so the later comparison uses
        // the width the table gave column 0, not the requested 300.
        int nameWidth = onEdt(() -> table(vd).getColumnModel().getColumn(0).getWidth());
        VD_Example later = open("Edit"); // same run: the moved column comes from the environment
        run(() -> {
            assertEquals("Amount", table(later).getColumnName(3));
            // The second document is closed by firing DoCloseEvent on its own document; the first
            // then switches to the TableTree viewpoint and the snapshot view, the state close()
            // has to save.
            later.getDocument().fire(new DoCloseEvent(later.getDocument()));
            item(vd, "TableTree viewpoint").doClick();
            item(vd, "Snapshot view").doClick();
        });
        close();
        freshEnvironment(); // a new run
        VD_Example back = open("Edit");
        run(() -> {
            assertTrue(back.getSelectedForm() instanceof TableTreeViewpoint);
            assertTrue(item(back, "Table viewpoint").isVisible());
            assertEquals(35, find(back, JSlider.class, s -> true).getValue());
            assertEquals(35, table(back).getRowHeight());
            assertEquals(DataAdapter.SNAPSHOT_VIEW, back.getViewOptions().getView());
            assertTrue(item(back, "Snapshot view").isSelected());
            // Column order and width are checked only after going back to the table viewpoint,
            // since the reopened document starts in the TableTree one.
            item(back, "Table viewpoint").doClick();
        });
        idle();
        run(() -> {
            assertEquals("Amount", table(back).getColumnName(3));
            assertEquals(nameWidth, table(back).getColumnModel().getColumn(0).getWidth());
        });
    }

    @Test
    public void columnPositionBeyondTheTableIsSkipped() {
        // as an HTE document with more columns leaves it in the same run
        new Binder().getBinderSpaceEnvironment().set("so.kernel.hte.column.bounds.VP_FlatView.End time.index", 9);
        // Index 9 lies beyond this table's columns, so "End time" must stay at its default
        // position 6.
        VD_Example vd = open("Edit");
        run(() -> assertEquals("End time", table(vd).getColumnName(6)));
    }

    @Test
    public void rowsStreamedIntoTheSetPageReachTheTable() {
        VD_Example vd = open("Edit");
        RestrictedDataPage page = new RestrictedDataPage();
        int before = onEdt(() -> {
            vd.get_D_HTE().setRestrictedPage(page);
            return table(vd).getRowCount();
        });
        // as the loader does, in its own thread after the page was set
        page.addWithoutCheck(ExampleMain.seedRows(System.currentTimeMillis()).get(0));
        page.update(false);
        waitFor("the streamed row", () -> table(vd).getRowCount() == before + 1 && "Rent".equals(table(vd).getValueAt(0, 0)));
    }

    private static JTable table(VD_Example vd) {
        return find(vd, JTable.class, t -> true);
    }

    /**
     * Looks through the items of every menu of the menu bar and fails the test with an
     * AssertionError when no item has the text.
     */
    private static JMenuItem item(VD_Example vd, String text) {
        for (int i = 0; i < vd.getJMenuBar().getMenuCount(); i++) {
            for (Component c : vd.getJMenuBar().getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError("no item " + text);
    }
}
