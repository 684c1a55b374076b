/*
 * Tests the restriction history menu and the restrictions remembered in the "remoteprefs"
 * preferences. The tests drive the navigator with the helpers below, load, and compare the history
 * menu's item texts, which are listed newest first. They check that picking an entry restores the
 * panel, that thirteen loads leave ten entries, that history and typed values come back after
 * reopening, and that nothing loads when the last restriction is gone. They also check that
 * cloning a time restriction keeps each copy's attached data restriction consistent. The date and
 * interval helpers build the expected texts from the same pattern used to type them.
 */
package so.hte.client;

import static org.junit.Assert.*;
import static so.hte.client.TestSupport.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;

import org.junit.Test;

import so.hte.DataRestriction;
import so.hte.TimeRestriction;
import so.hte.client.restrictions.GUIRestriction;
import so.hte.example.VD_Example;
import so.kernel.client.appprefs.AppsPreferences;

/** The restriction history, and the restrictions remembered in "remoteprefs". */
public class RestrictionHistoryTest extends ExampleRun {

    /**
     * Expected history text for the last three days combined with category B.
     */
    private static final String LAST3_B = "Last 3 days ( By category: Category is B )";
    /**
     * Milliseconds in a day, 86,400,000; as a long, days * DAY in date() does not overflow int.
     */
    private static final long DAY = 86400000L;

    @Test
    public void historyNewestFirstAndPickingAnEntryRestoresItsValues() {
        VD_Example vd = open("Edit");
        // Before any load, the history menu holds only this placeholder item.
        assertEquals(Arrays.asList("No restrictions used yet!"), history(vd));
        // Start 25 days ago and end 1 day ago; intervalB is the expected history and title text
        // for this interval with category B.
        String start = date(-25), end = date(-1), intervalB = interval(start, end) + " ( By category: Category is B )";
        chooseInterval(vd, start, end);
        chooseCategory(vd, 1); // Beta
        loadShows(vd, "Power", "Water");
        // Choosing index 2 without loading updates the category label to "Category is C", but it
        // does not add a history entry.
        chooseCategory(vd, 2); // chosen, not loaded: the label follows
        run(() -> label(vd, "Category is C"));
        chooseTime(vd, "Will be valid next few days", 5);
        // doClick toggles "By data" off, because chooseCategory left it ticked.
        run(() -> checkBox(vd).doClick()); // no data restriction
        loadShows(vd, "Power", "Phone", "Insurance");
        // Only loaded restrictions enter the history, newest first; the unloaded choice of C is
        // absent.
        assertEquals(Arrays.asList("Next 5 days", intervalB), history(vd));

        // Item 1 is the older interval entry; picking it must restore the interval, the checkbox,
        // the category radio and Beta in the panel.
        run(() -> historyMenu(vd).getItem(1).doClick());
        idle();
        assertPanelShowsBeta(vd, "Was valid in the time interval", start, end);
        loadShows(vd, "Power", "Water");
        assertTrue(vd.getTitle(), vd.getTitle().endsWith("-> " + intervalB + " "));

        // Ten more loads make thirteen in all, yet ten entries remain: the newest, "Last 10
        // hours", comes first and "Last 1 hours" is last, so the three earlier entries are gone.
        for (int i = 1; i <= 10; i++) {
            chooseTime(vd, "Was valid last few hours", i);
            load(vd);
        }
        List<String> h = history(vd);
        assertEquals(10, h.size());
        assertTrue(h.get(0), h.get(0).startsWith("Last 10 hours"));
        assertTrue(h.get(9), h.get(9).startsWith("Last 1 hours"));
    }

    @Test
    public void restrictionHistoryAndTypedValuesComeBackWhenReopened() {
        VD_Example vd = open("Edit");
        chooseTime(vd, "Was valid last few days", 3);
        chooseCategory(vd, 1);
        loadShows(vd, "Power");
        // An empty end leaves the interval open, and the interval text shows it as "...".
        String start = date(-4), intervalB = interval(start, "") + " ( By category: Category is B )";
        chooseInterval(vd, start, "");
        loadShows(vd, "Power");
        close();

        VD_Example again = open("Edit");
        // Reopening loads the remembered last restriction without a click, so the test polls until
        // Power appears.
        waitFor("the remembered restriction loaded", () -> names(again).equals(Arrays.asList("Power")));
        assertTrue(again.getTitle(), again.getTitle().endsWith("-> " + intervalB + " "));
        assertEquals(Arrays.asList(intervalB, LAST3_B), history(again));
        assertPanelShowsBeta(again, "Was valid in the time interval", start, "");
        // Switching back to "last few days" must show the 3 typed in the earlier session in the
        // visible spinner.
        selectRadio(again, "Was valid last few days");
        assertEquals(3, onEdt(() -> find(navigator(again), JSpinner.class, s -> s.isShowing()).getValue()));
    }

    @Test
    public void historyWithoutTheLastRestrictionOpensWithNothingToLoad() {
        VD_Example vd = open("Edit");
        chooseTime(vd, "Was valid last few days", 3);
        load(vd);
        close();
        // the last restriction was too large to be stored, the history was kept
        AppsPreferences.getInstance("remoteprefs").getAppPrefsFor(VD_Example.class.toString()).putValue("arestriction++", null);
        VD_Example again = open("Edit");
        run(() -> button(navigator(again), "Load the view").doClick());
        idle();
        assertTrue(names(again).isEmpty());
    }

    @Test
    public void copyOfARestrictionLeavesTheOriginalsDataRestriction() {
        VD_Example vd = open("Edit");
        run(() -> {
            // Clones are used so the table's own restrictions are not changed.
            GUIRestriction time = (GUIRestriction) vd.getRestrictionTable().enumerateIntervalRestrictions().nextElement().clone();
            time.setAttachedRestriction((GUIRestriction) vd.getRestrictionTable().enumerateDataRestrictions().nextElement().clone());
            DataRestriction attached = ((TimeRestriction) time.getRestriction()).getAttachedDataRestriction();
            GUIRestriction copy = (GUIRestriction) time.clone();
            // Cloning must leave the original's attached data restriction as the same instance,
            // while the copy's TimeRestriction holds the restriction of the copy's attached GUI
            // restriction.
            assertSame(attached, ((TimeRestriction) time.getRestriction()).getAttachedDataRestriction());
            assertSame(copy.getAttachedRestriction().getRestriction(), ((TimeRestriction) copy.getRestriction()).getAttachedDataRestriction());
        });
    }

    private static String date(int days) {
        // days is an int, but multiplying by the long DAY makes the offset long; negative days
        // give past times.
        return new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date(System.currentTimeMillis() + days * DAY));
    }

    private static String interval(String start, String end) {
        // An empty end is written as "...", matching how an open interval appears in the history
        // and the title.
        return "Was valid in the time interval " + start + " - " + (end.isEmpty() ? "..." : end);
    }

    /** Selects the time interval and types its start and end key by key. */
    private static void chooseInterval(VD_HTE vd, String start, String end) {
        selectRadio(vd, "Was valid in the time interval");
        type(intervalField(vd, 0), start);
        type(intervalField(vd, 1), end);
    }

    /**
     * Field i is compared with interval field i (0 is the start, 1 is the end); the category label
     * must also contain the first field's text.
     */
    private static void assertPanelShowsBeta(VD_HTE vd, String radio, String... fields) {
        run(() -> {
            assertTrue(find(navigator(vd), JRadioButton.class, r -> radio.equals(r.getText())).isSelected());
            for (int i = 0; i < fields.length; i++) {
                assertEquals(fields[i], intervalField(vd, i).getText());
            }
            assertTrue(checkBox(vd).isSelected());
            assertTrue(find(navigator(vd), JRadioButton.class, r -> "By category".equals(r.getText())).isSelected());
            assertEquals("Beta", find(navigator(vd), JComboBox.class, c -> true).getSelectedItem());
            assertTrue(label(vd, "Category is B").getText().contains(fields[0]));
        });
    }

    private static JLabel label(VD_HTE vd, String text) {
        // The null check matters because a label's text may be null.
        return find(navigator(vd), JLabel.class, l -> l.getText() != null && l.getText().contains(text));
    }

    private static void selectRadio(VD_HTE vd, String text) {
        // idle() follows so that later steps see the panel after it has reacted to the selection.
        run(() -> find(navigator(vd), JRadioButton.class, r -> text.equals(r.getText())).setSelected(true));
        idle();
    }

    private static JCheckBox checkBox(VD_HTE vd) {
        return find(navigator(vd), JCheckBox.class, c -> "By data".equals(c.getText()));
    }

    /** Ticks "By data", picks "By category" and chooses the category's index in its combo box. */
    private static void chooseCategory(VD_HTE vd, int index) {
        run(() -> {
            // doClick toggles, so it is only clicked when the box is unticked; otherwise a second
            // call would untick it.
            if (!checkBox(vd).isSelected()) {
                checkBox(vd).doClick();
            }
            find(navigator(vd), JRadioButton.class, r -> "By category".equals(r.getText())).setSelected(true);
            find(navigator(vd), JComboBox.class, c -> true).setSelectedIndex(index);
        });
        idle();
    }

    private static void loadShows(VD_HTE vd, String... rows) {
        load(vd);
        // Polls until the loaded names equal the expected ones in the same order.
        waitFor("the rows " + Arrays.toString(rows), () -> names(vd).equals(Arrays.asList(rows)));
    }

    private static List<String> history(VD_HTE vd) {
        // The history menu is read on the event thread, one item text per menu entry.
        return onEdt(() -> {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < historyMenu(vd).getItemCount(); i++) {
                items.add(historyMenu(vd).getItem(i).getText());
            }
            return items;
        });
    }
}
