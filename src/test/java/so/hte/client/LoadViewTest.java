/*
 * Tests loading the view in the example document. Each test sets the navigator's time and data
 * restriction controls on the event thread and then loads. It checks the loaded row names, the
 * table size, the window title and the page's changed flag. It also checks that the data
 * restriction editor gives every child its preferred width and one text field per parameter, and
 * that a stopped server shows an error and lets the load button be used again.
 */
package so.hte.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static so.hte.client.TestSupport.*;

import java.awt.Component;
import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import so.hte.ChangeableColumnRestriction;
import so.hte.DataRestriction;
import so.hte.client.restrictions.GUIRestrictionData;
import so.hte.example.VD_Example;
import so.i18n.IntlObj;

/** "Load the view" brings the rows the server holds that are valid in the chosen restriction. */
public class LoadViewTest extends ExampleRun {

    /**
     * Milliseconds in a day, 24 × 3,600,000 = 86,400,000, as a long so that products such as 12 *
     * DAY are computed in long arithmetic.
     */
    private static final long DAY = 24 * 3600000L;

    @Test
    public void loadsRowsValidInTheTimeAndMatchingTheData() {
        VD_Example vd = open("Edit");
        chooseTime(vd, "Was valid last few days", 21); // typed key by key
        load(vd);
        // Water ended 20 days ago and Insurance starts tomorrow; Power has no end
        assertEquals(Arrays.asList("Rent", "Power", "Water", "Phone"), names(vd));
        run(() -> {
            // The table must hold exactly the four loaded rows, matching the names checked above.
            assertEquals(4, find(vd, JTable.class, t -> true).getRowCount());
            assertTrue(vd.getTitle(), vd.getTitle().endsWith("  -> Last 21 days "));
            // A page that was just loaded counts as unchanged.
            assertFalse(vd.get_D_HTE().getRestrictedPage().isChanged());
            // Ticks the data restriction, picks the category radio and selects combo index 1,
            // which the title later shows as "Category is B"; only Power and Water match it.
            find(navigator(vd), JCheckBox.class, c -> "By data".equals(c.getText())).setSelected(true);
            find(navigator(vd), JRadioButton.class, r -> "By category".equals(r.getText())).setSelected(true);
            find(navigator(vd), JComboBox.class, c -> true).setSelectedIndex(1); // Beta
        });
        idle();
        load(vd);
        assertEquals(Arrays.asList("Power", "Water"), names(vd));
        // With a data restriction the title appends it in parentheses after the time restriction's
        // text.
        run(() -> assertTrue(vd.getTitle(), vd.getTitle().contains("  -> Last 21 days ( By category: Category is B )")));

        // a time interval typed key by key: only Rent (10 to 3 days ago) was valid 12 to 9 days ago
        run(() -> {
            // Unticking "By data" drops the category, so only the interval decides which rows
            // load.
            find(navigator(vd), JCheckBox.class, c -> "By data".equals(c.getText())).setSelected(false);
            find(navigator(vd), JRadioButton.class, r -> r.getText().endsWith("time interval")).setSelected(true);
        });
        // This pattern is the one the interval fields are filled with; now is read once so both
        // bounds are measured from the same instant.
        SimpleDateFormat f = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        long now = System.currentTimeMillis();
        // Start 12 days ago and end 9 days ago: Rent, valid from 10 to 3 days ago, overlaps this
        // range and no other row does.
        type(intervalField(vd, 0), f.format(new Date(now - 12 * DAY)));
        type(intervalField(vd, 1), f.format(new Date(now - 9 * DAY)));
        load(vd);
        assertEquals(Collections.singletonList("Rent"), names(vd));
    }

    @Test
    public void dataRestrictionEditorHasAFieldForEachParameterAtItsWidth() {
        VD_Example vd = open("Edit");
        run(() -> {
            // The line is the container holding the category label together with its parameter
            // editor.
            Container line = find(navigator(vd), JLabel.class, l -> " Category is ".equals(l.getText())).getParent();
            int width = 0;
            for (Component c : line.getComponents()) {
                width += c.getPreferredSize().width;
            }
            // The line's preferred width must be at least the sum of its children's preferred
            // widths, so no field is squeezed.
            assertTrue(line.getPreferredSize().width >= width);
            // The restriction text holds two "?" placeholders, and its editor must show exactly
            // two text fields.
            GUIRestrictionData between = new GUIRestrictionData(vd, new DataRestriction(new IntlObj("hte", "By amount"),
                    new ChangeableColumnRestriction(1, new IntlObj("hte", "Amount between ? and ?"), 2)));
            assertEquals(2, findAll(between.getEditor(), JTextField.class, f -> true).size());
        });
    }

    @Test
    public void serverDownShowsTheErrorAndEnablesTheButtonAgain() throws Exception {
        VD_Example vd = open("Edit");
        chooseTime(vd, "Was valid last few days", 10);
        // The server is stopped after the restriction is chosen, so the load itself is what fails.
        server.stop();
        AbstractButton load = onEdt(() -> button(navigator(vd), "Load the view"));
        // The click is queued with later so the test thread stays free to answer the modal error
        // dialog.
        later(load::doClick);
        answer("Cannot load the view!", "OK");
        // After the failed load the button must become enabled again; waitFor polls until it does.
        waitFor("the button enabled", load::isEnabled);
    }
}
