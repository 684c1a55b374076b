/*
 * Checks what the example shows when it is opened in Edit mode: the Rows and Viewpoint menu items
 * in order, the selected and hidden viewpoint items, one slider, the navigator radio buttons and
 * the table's column headers. It also checks that the Rows menu is hidden in View mode. The
 * helpers search the frame's menu bar by visible text and throw an AssertionError naming what was
 * missing.
 */
package so.hte.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static so.hte.client.TestSupport.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTable;

import org.junit.Test;

import so.hte.example.VD_Example;

/** The example opens its document in the desktop. */
public class OpenDocumentTest extends ExampleRun {


    @Test
    public void opensWithMenusSliderNavigatorAndTable() {
        VD_Example vd = open("Edit");
        run(() -> {
            JMenu rows = menu(vd, "Rows");
            assertTrue(rows.isVisible());
            assertEquals(Arrays.asList("New row", "Delete row", "Replicate"), items(rows));
            assertEquals(Arrays.asList("Table viewpoint", "TableTree viewpoint", "Realtime view", "Snapshot view",
                    "Column view", "Timeinterval view"), items(menu(vd, "Viewpoint")));
            // The "Table viewpoint" item exists but is hidden at start, while "Realtime view" is
            // the selected view.
            assertFalse(button(vd, "Table viewpoint").isVisible());
            assertTrue(button(vd, "Realtime view").isSelected());
            assertEquals(1, findAll(vd, JSlider.class, s -> true).size());
            assertEquals(8, findAll(navigator(vd), JRadioButton.class, r -> true).size()); // 7 by time, 1 by data
            JTable table = find(vd, JTable.class, t -> true);
            // Headers are collected by view column index, so the order checked is the order shown.
            List<String> headers = new ArrayList<String>();
            for (int i = 0; i < table.getColumnCount(); i++) {
                headers.add(table.getColumnName(i));
            }
            // Seven columns: five data columns followed by the start and end time.
            assertEquals(Arrays.asList("Name", "Amount", "Due date", "Category", "Note", "Start time", "End time"), headers);
        });
    }

    @Test
    public void rowsMenuHiddenOutsideEdit() {
        VD_Example vd = open("View");
        run(() -> assertFalse(menu(vd, "Rows").isVisible()));
    }

    /**
     * Returns the first menu whose text matches exactly; menus are scanned in menu bar order.
     */
    private static JMenu menu(VD_Example vd, String name) {
        for (int i = 0; i < vd.getJMenuBar().getMenuCount(); i++) {
            if (name.equals(vd.getJMenuBar().getMenu(i).getText())) {
                return vd.getJMenuBar().getMenu(i);
            }
        }
        throw new AssertionError("no menu " + name);
    }

    /**
     * JMenu.getItem returns null for entries that are not menu items, such as separators, so these
     * are skipped.
     */
    private static List<String> items(JMenu menu) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) != null) {
                items.add(menu.getItem(i).getText());
            }
        }
        return items;
    }

    /**
     * Only the Viewpoint menu is searched, and null entries (separators) are skipped.
     */
    private static javax.swing.AbstractButton button(VD_Example vd, String text) {
        JMenu viewpoint = menu(vd, "Viewpoint");
        for (int i = 0; i < viewpoint.getItemCount(); i++) {
            if (viewpoint.getItem(i) != null && text.equals(viewpoint.getItem(i).getText())) {
                return viewpoint.getItem(i);
            }
        }
        throw new AssertionError("no item " + text);
    }
}
