/*
 * Starts an HTE server seeded with five expense rows timed around the current moment. It then
 * opens the example document in the shared desktop on the Swing event thread, using the operation
 * from the first argument or Edit. A bind failure is taken to mean a server is already running, so
 * startup goes on to the desktop. Closing the desktop window ends the process.
 */
package so.hte.example;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import so.hte.TableRow;
import so.hte.server.HTEServer;
import so.kernel.client.DesktopMain;

/**
 * Starts the HTE server stand-in with a few rows and opens the example document in the desktop.
 * The operation is the first argument ("Edit" by default).
 */
public class ExampleMain {

    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    public static void main(String[] args) throws IOException {
        final String operation = args.length > 0 ? args[0] : "Edit";
        try {
            HTEServer.start(seedRows(System.currentTimeMillis()));
        } catch (BindException e) {
            System.out.println("HTE server already running: " + e.getMessage());
        }
        // The desktop is created and shown on the event dispatch thread, as Swing requires of its
        // components.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                DesktopMain desktop = DesktopMain.sharedInstance();
                desktop.addWindowListener(new WindowAdapter() {
                    public void windowClosed(WindowEvent e) {
                        System.exit(0); // the desktop has saved its state
                    }
                });
                desktop.openDocument(new VD_Example(), new D_Example(), operation);
            }
        });
    }

    /** The rows the server starts with, around the given time. */
    public static List<TableRow> seedRows(long now) {
        List<TableRow> rows = new ArrayList<TableRow>();
        rows.add(row("Rent", 1200.0, now + 5 * DAY, "A", "monthly", now - 10 * DAY, now - 3 * DAY));
        // An end of -1 becomes a null end time, so this row stays valid with no end.
        rows.add(row("Power", 80.5, now + 12 * DAY, "B", null, now - 2 * DAY, -1));
        rows.add(row("Water", 30.0, now - 25 * DAY, "B", "paid", now - 30 * DAY, now - 20 * DAY));
        rows.add(row("Phone", 45.0, now + 3 * DAY, "A", null, now - 5 * HOUR, now + 2 * HOUR));
        rows.add(row("Insurance", 450.0, now + 40 * DAY, "C", "yearly", now + DAY, now + 5 * DAY));
        return rows;
    }

    private static TableRow row(String name, double amount, long due, String category, String note, long start, long end) {
        // The three-argument TableRow constructor stores these values as the originals, so the
        // seeded rows count as loaded and unchanged.
        return new TableRow(new Object[] {name, amount, new Date(due), category, note},
                new Date(start), end < 0 ? null : new Date(end));
    }
}
