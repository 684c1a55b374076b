/* Stand-in for the SO kernel framework (not the product): a nesting wait section shown as a wait cursor. */
package so.kernel.client;

import java.awt.Cursor;
import java.awt.Frame;

import javax.swing.SwingUtilities;

/** Counts nested wait sections (from any thread); the frames show a wait cursor while one is open. */
public class PleaseWait {

    private static int depth;

    public static void enterSection() {
        change(1);
    }

    public static void leaveSection() {
        change(-1);
    }

    private static synchronized int depth() {
        return depth;
    }

    private static void change(int delta) {
        synchronized (PleaseWait.class) {
            depth = Math.max(0, depth + delta);
        }
        SwingUtilities.invokeLater(() -> {
            Cursor c = Cursor.getPredefinedCursor(depth() > 0 ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR);
            for (Frame f : Frame.getFrames()) {
                f.setCursor(c);
            }
        });
    }
}
