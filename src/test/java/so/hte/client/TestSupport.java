package so.hte.client;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import so.hte.TableRow;
import so.hte.example.D_Example;
import so.hte.example.ExampleMain;
import so.hte.example.VD_Example;
import so.hte.server.HTEServer;
import so.kernel.client.DesktopMain;
import so.kernel.core.Binder;
import so.kernel.core.BinderSpaceEnvironment;

/** Opens the example as the program does and drives it as a user would. */
public final class TestSupport {

    private TestSupport() {}

    /** Fresh preferences and desktop file; the server on a free loopback port with the example's rows. */
    public static HTEServer freshRun() throws IOException {
        // A new temporary directory on every call, so preferences and desktop files from earlier
        // runs are never read.
        File dir = Files.createTempDirectory("hte-test").toFile();
        System.setProperty("so.prefs.dir", new File(dir, "prefs").getPath());
        System.setProperty("so.desktop.file", new File(dir, "desktop.ser").getPath());
        System.setProperty("hte.server", "localhost:0");
        freshEnvironment();
        return HTEServer.start(ExampleMain.seedRows(System.currentTimeMillis()));
    }

    /** Empties the binder environment, as a new run of the program starts with. */
    public static void freshEnvironment() {
        try {
            // Clears the private map "values" by reflection. If that field is renamed, this throws
            // IllegalStateException.
            java.lang.reflect.Field f = BinderSpaceEnvironment.class.getDeclaredField("values");
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(new Binder().getBinderSpaceEnvironment())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static VD_Example open(String operation) {
        VD_Example vd = onEdt(VD_Example::new);
        DesktopMain.sharedInstance().openDocument(vd, new D_Example(), operation);
        idle();
        return vd;
    }

    public static <T> T onEdt(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Runnable r = () -> {
            try {
                result.set(c.call());
            } catch (Throwable e) {
                failure.set(e);
            }
        };
        try {
            // invokeAndWait throws when called on the event thread, so there the call runs
            // directly.
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeAndWait(r);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Errors, AssertionError among them, pass through unchanged so JUnit reports them as
        // failures. Other throwables are wrapped.
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw new IllegalStateException(failure.get());
        }
        return result.get();
    }

    public static void run(Runnable r) {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    /** Lets the event queue run what is queued now. */
    public static void idle() {
        // Each empty call waits for everything queued before it. Three rounds also run events
        // queued by those events, up to two levels deep.
        for (int i = 0; i < 3; i++) {
            run(() -> {});
        }
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Polls every 50 ms on the event thread and fails after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!onEdt(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set, and the caller goes on without the full sleep.
            Thread.currentThread().interrupt();
        }
    }

    /** All components of the given type under root that pass the test. */
    public static <T> List<T> findAll(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<T>();
        // Searches depth first, in component order; a matching container is searched as well.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type, test));
            }
        }
        return found;
    }

    public static <T> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> all = findAll(root, type, test);
        if (all.isEmpty()) {
            fail("no " + type.getSimpleName() + " found");
        }
        // Returns the first match in that order.
        return all.get(0);
    }

    public static AbstractButton button(Container root, String text) {
        return find(root, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Starts an action that may open a modal dialog; returns at once. */
    public static void later(Runnable r) {
        // A modal dialog opened by r blocks only the event thread, so the test thread can go on to
        // answer().
        SwingUtilities.invokeLater(r);
    }

    /** Waits for a dialog showing the text, presses its button and returns the dialog's texts. */
    public static String answer(String text, String buttonText) {
        AtomicReference<JDialog> dialog = new AtomicReference<JDialog>();
        waitFor("a dialog with " + text, () -> {
            for (Window w : Window.getWindows()) {
                // texts() joins the title and all label texts, so the text may match any part of
                // them.
                if (w instanceof JDialog && w.isShowing() && texts((JDialog) w).contains(text)) {
                    dialog.set((JDialog) w);
                    return true;
                }
            }
            return false;
        });
        // The texts are read before the button is pressed, since pressing it may close the dialog.
        String texts = onEdt(() -> texts(dialog.get()));
        run(() -> button(dialog.get(), buttonText).doClick());
        // Lets the action that follows the answer start before the caller goes on.
        idle();
        return texts;
    }

    private static String texts(Container c) {
        StringBuilder sb = new StringBuilder(c instanceof JDialog ? ((JDialog) c).getTitle() + "\n" : "");
        for (JLabel l : findAll(c, JLabel.class, l -> l.getText() != null)) {
            sb.append(l.getText()).append('\n');
        }
        return sb.toString();
    }

    public static HTENavigatorPanel navigator(VD_HTE vd) {
        return (HTENavigatorPanel) vd.getLeftNavigatorObject();
    }

    public static JMenu historyMenu(VD_HTE vd) {
        return find(navigator(vd), JMenu.class, m -> m.getText().contains("Display history"));
    }

    /** Selects the time restriction radio button and types the count into its spinner, key by key. */
    public static void chooseTime(VD_HTE vd, String radioText, int count) {
        JTextField field = onEdt(() -> {
            find(navigator(vd), JRadioButton.class, r -> radioText.equals(r.getText())).setSelected(true);
            JTextField f = ((JSpinner.DefaultEditor) find(navigator(vd), JSpinner.class, s -> s.isShowing()).getEditor()).getTextField();
            // Selected so the first key replaces the old count, and later keys go after it: for
            // "10", "1" replaces the count and then "0" is appended.
            f.selectAll();
            return f;
        });
        type(field, Integer.toString(count));
    }

    /** Types the text into the field one key at a time, letting the events of each key run. */
    public static void type(JTextField field, String text) {
        for (char c : text.toCharArray()) {
            run(() -> field.replaceSelection(String.valueOf(c)));
            idle();
        }
    }

    /** The index-th date field (0: start, 1: end) of the navigator's time interval. */
    public static JTextField intervalField(VD_HTE vd, int index) {
        // The fields are found by their tooltip, which holds the date pattern.
        return onEdt(() -> findAll(navigator(vd), JTextField.class, f -> "MM/dd/yyyy HH:mm".equals(f.getToolTipText())).get(index));
    }

    /** Presses "Load the view" and waits until the load has ended and the table shows the new page. */
    public static void load(VD_HTE vd) {
        // The old page is kept so awaitLoad can tell the new one from it.
        Object before = onEdt(() -> vd.get_D_HTE().getRestrictedPage());
        // Pressed with run, so this waits for the click's handler; it suits only loads that open
        // no dialog.
        run(onEdt(() -> button(navigator(vd), "Load the view"))::doClick);
        awaitLoad(vd, before);
    }

    /** Waits until a page other than before is loaded and "Load the view" is enabled again. */
    public static void awaitLoad(VD_HTE vd, Object before) {
        AbstractButton load = onEdt(() -> button(navigator(vd), "Load the view"));
        // Waits for both a new page object and the button enabled again.
        waitFor("the load", () -> load.isEnabled() && vd.get_D_HTE().getRestrictedPage() != before);
        idle();
    }

    public static List<String> names(VD_HTE vd) {
        return onEdt(() -> {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < vd.get_D_HTE().getRestrictedPage().size(); i++) {
                TableRow r = vd.get_D_HTE().getRestrictedPage().get(i);
                // Takes column 0 of each row in page order; a blank row gives null.
                names.add((String) r.get(0));
            }
            return names;
        });
    }

    public static void close() {
        DesktopMain.sharedInstance().closeDesktop();
        idle();
    }
}
