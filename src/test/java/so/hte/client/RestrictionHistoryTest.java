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
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

import so.hte.*;
import so.hte.client.restrictions.*;
import so.hte.example.D_Example;
import so.hte.example.VD_Example;

/** J3 (restriction history) and J4 (restrictions remembered in "remoteprefs"). */
public class RestrictionHistoryTest extends ExampleRun {

    private static final String LAST3_B = "Last 3 days ( By category: Category is B )";

    @Test
    public void historyNewestFirstAndPickingAnEntryRestoresItsValues() {
        VD_Example vd = open("Edit");
        assertEquals(Arrays.asList("No restrictions used yet!"), history(vd));
        chooseTime(vd, "Was valid last few days", 3);
        chooseCategory(vd, 1); // Beta
        loadShows(vd, "Power");
        chooseCategory(vd, 2); // chosen, not loaded: the label follows
        run(() -> label(vd, "Category is C"));
        chooseTime(vd, "Will be valid next few days", 5);
        run(() -> checkBox(vd).doClick()); // no data restriction
        loadShows(vd, "Power", "Phone", "Insurance");
        assertEquals(Arrays.asList("Next 5 days", LAST3_B), history(vd));

        run(() -> historyMenu(vd).getItem(1).doClick());
        idle();
        assertPanelShowsLast3DaysBeta(vd);
        loadShows(vd, "Power");
        assertTrue(vd.getTitle(), vd.getTitle().endsWith("-> " + LAST3_B + " "));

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
        String start = new SimpleDateFormat("MM/dd/yyyy HH:mm").format(new Date(System.currentTimeMillis() - 4 * 86400000L));
        selectRadio(vd, "Was valid in the time interval");
        for (char c : start.toCharArray()) { // typed key by key
            run(() -> intervalField(vd).replaceSelection(String.valueOf(c)));
            idle();
        }
        loadShows(vd, "Rent", "Power", "Phone", "Insurance");
        chooseTime(vd, "Was valid last few days", 3);
        chooseCategory(vd, 1);
        loadShows(vd, "Power");
        close();

        VD_Example again = open("Edit");
        waitFor("the remembered restriction loaded", () -> names(again).equals(Arrays.asList("Power")));
        assertTrue(again.getTitle(), again.getTitle().endsWith("-> " + LAST3_B + " "));
        assertEquals(Arrays.asList(LAST3_B, "Was valid in the time interval " + start + " - ..."), history(again));
        assertPanelShowsLast3DaysBeta(again);
        selectRadio(again, "Was valid in the time interval");
        assertEquals(start, onEdt(() -> intervalField(again).getText()));
    }

    @Test
    public void cloneEqualsAndGuiClassOfEachRestriction() {
        DataRestriction data = new D_Example().getDataRestrictions().get(0);
        category(data).setExternalParameter(0, "B");
        LastFewDaysRestriction days = new LastFewDaysRestriction();
        days.setInterval(-3);
        days.setAttachedDataRestriction(data);
        TimeRestriction copy = (TimeRestriction) days.clone();
        assertEquals("Last 3 days, By category: Category is B", copy.toString());
        category(copy.getAttachedDataRestriction()).setExternalParameter(0, "C");
        assertEquals("B", category(data).getExternalParameter(0));

        assertEquals(new LastFewDaysRestriction(), days);
        assertNotEquals(new LastFewHoursRestriction(), days);
        assertNotEquals(new NextFewDaysRestriction(), days);
        assertEquals(new D_Example().getDataRestrictions().get(0), data);

        VD_Example vd = open("Edit");
        GUIRestrictionTable table = vd.getRestrictionTable();
        assertSame(table.enumerateIntervalRestrictions().nextElement(), table.enumerateIntervalRestrictions().nextElement());
        assertSame(table.enumerateDataRestrictions().nextElement(), table.enumerateDataRestrictions().nextElement());
        AbstractRestriction[] rs = {new LastFewHoursRestriction(), days, new LastFewWeeksRestriction(), new NextFewHoursRestriction(),
            new NextFewDaysRestriction(), new NextFewWeeksRestriction(), new IntervalRestriction(), data};
        Class<?>[] guis = {GUIRestrictionLastHours.class, GUIRestrictionLastDays.class, GUIRestrictionLastWeeks.class,
            GUIRestrictionNextHours.class, GUIRestrictionNextDays.class, GUIRestrictionNextWeeks.class,
            GUIRestrictionTimeInterval.class, GUIRestrictionData.class};
        for (int i = 0; i < rs.length; i++) {
            assertSame(guis[i], table.createGUIRestrictionFor(rs[i]).getClass());
        }
        assertSame(GUIRestrictionData.class, table.createGUIRestrictionFor(days).getAttachedRestriction().getClass());
    }

    private static ChangeableColumnRestriction category(DataRestriction d) {
        return (ChangeableColumnRestriction) d.getColumnRestriction(3);
    }

    private static void assertPanelShowsLast3DaysBeta(VD_HTE vd) {
        run(() -> {
            assertTrue(find(navigator(vd), JRadioButton.class, r -> "Was valid last few days".equals(r.getText())).isSelected());
            assertEquals(3, find(navigator(vd), JSpinner.class, s -> s.isShowing()).getValue());
            assertTrue(checkBox(vd).isSelected());
            assertTrue(find(navigator(vd), JRadioButton.class, r -> "By category".equals(r.getText())).isSelected());
            assertEquals("Beta", find(navigator(vd), JComboBox.class, c -> true).getSelectedItem());
            assertTrue(label(vd, "Category is B").getText().contains("Last 3 days"));
        });
    }

    private static JLabel label(VD_HTE vd, String text) {
        return find(navigator(vd), JLabel.class, l -> l.getText() != null && l.getText().contains(text));
    }

    private static void selectRadio(VD_HTE vd, String text) {
        run(() -> find(navigator(vd), JRadioButton.class, r -> text.equals(r.getText())).setSelected(true));
        idle();
    }

    private static JTextField intervalField(VD_HTE vd) {
        return find(navigator(vd), JTextField.class, f -> "MM/dd/yyyy HH:mm".equals(f.getToolTipText()));
    }

    private static JCheckBox checkBox(VD_HTE vd) {
        return find(navigator(vd), JCheckBox.class, c -> "By data".equals(c.getText()));
    }

    /** Ticks "By data", picks "By category" and chooses the category's index in its combo box. */
    private static void chooseCategory(VD_HTE vd, int index) {
        run(() -> {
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
        waitFor("the rows " + Arrays.toString(rows), () -> names(vd).equals(Arrays.asList(rows)));
    }

    private static JMenu historyMenu(VD_HTE vd) {
        return find(navigator(vd), JMenu.class, m -> m.getText().contains("Display history"));
    }

    private static List<String> history(VD_HTE vd) {
        return onEdt(() -> {
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < historyMenu(vd).getItemCount(); i++) {
                items.add(historyMenu(vd).getItem(i).getText());
            }
            return items;
        });
    }
}
