/*
 * Checks, without any window, which rows D_HTE's verification marks with errors and overlap
 * warnings, and that findRow finds the very row given even when an equal row comes before it.
 */
package so.hte.client;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

import so.hte.D_HTE;
import so.hte.ErrorContainer;
import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.example.D_Example;

/** The rules the flat table rests on: D_HTE's verification and findRow. */
public class FlatViewRulesTest {

    private static final long H = 3600000L;

    /**
     * A negative start or end gives a null time; times are milliseconds from the epoch, so H is
     * one hour past it.
     */
    private static TableRow row(String name, long start, long end) {
        return new TableRow(new Object[] {name, 1.0, null, "A", null}, start < 0 ? null : new Date(start),
                end < 0 ? null : new Date(end));
    }

    @Test
    public void verificationMarksMissingStartEndBeforeStartAndOverlapsOfEqualRows() {
        TableRow noStart = row("a", -1, H);
        TableRow endBefore = row("b", 2 * H, H);
        TableRow z1 = row("z", 0, 2 * H);
        TableRow z2 = row("z", H, -1); // open end: overlaps z1
        TableRow zLater = row("z", 3 * H, 4 * H); // overlaps z2 only
        // Touching ends do not count as overlap: zBefore ends exactly when z1 starts and gets no
        // warning.
        TableRow zBefore = row("z", -2 * H + 1, 0); // ends where z1 starts
        TableRow other = row("w", 0, 2 * H); // overlaps z1, other values
        RestrictedDataPage page = new RestrictedDataPage();
        for (TableRow r : Arrays.asList(noStart, endBefore, z1, z2, zLater, zBefore, other)) {
            page.addWithoutCheck(r);
        }
        D_HTE doc = new D_Example();
        doc.setRestrictedPage(page);
        // Though called for cell (0, 0), the assertions below expect marks on every row of the
        // page.
        doc.fireCellVerify(0, 0);
        ErrorContainer ec = page.getErrorContainer();
        // Start-time messages go to column 5 and end-time messages to column 6; an end before the
        // start marks only column 6.
        assertEquals("No start time set.", ec.getErrors(noStart, 5).next());
        assertEquals("The end time lies before the start time.", ec.getErrors(endBefore, 6).next());
        assertFalse(ec.hasError(endBefore, 5));
        for (TableRow r : Arrays.asList(z1, z2, zLater)) {
            assertEquals("This time interval coincides with another one.", ec.getWarning(r, 5).next());
            assertTrue(ec.hasWarning(r, 6));
        }
        assertFalse(ec.hasWarning(zBefore, 5) || ec.hasWarning(other, 5) || ec.hasError(z1, 5));
        // a mended row loses its error at the next verification
        endBefore.setEndTime(new Date(3 * H));
        // endBefore is the page's row 1, the index fireRowVerify takes.
        doc.fireRowVerify(1);
        assertFalse(ec.hasError(endBefore, 6));
    }

    @Test
    public void findRowFindsTheVeryRowBeforeAnEqualOne() {
        RestrictedDataPage page = new RestrictedDataPage();
        TableRow a = row("a", 0, H);
        TableRow copy = a.replicate();
        page.addWithoutCheck(a);
        page.addWithoutCheck(copy);
        assertEquals(1, page.findRow(copy));
    }
}
