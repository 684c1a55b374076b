/* Stand-in for the SO kernel framework (not the product): option dialogs that may be called off the EDT. */
package so.swing;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Supplier;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** JOptionPane's dialogs, run on the event dispatch thread (invokeAndWait) when called from another thread. */
public class KOptionPane extends JOptionPane {

    private static final long serialVersionUID = 1L;

    public static void showMessageDialog(Component parent, Object message) {
        onEdt(() -> { JOptionPane.showMessageDialog(parent, message); return null; });
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
        onEdt(() -> { JOptionPane.showMessageDialog(parent, message, title, messageType); return null; });
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType) {
        return onEdt(() -> JOptionPane.showConfirmDialog(parent, message, title, optionType));
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType) {
        return onEdt(() -> JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType));
    }

    private static <T> T onEdt(Supplier<T> dialog) {
        Object[] result = new Object[1];
        Runnable run = () -> result[0] = dialog.get();
        if (SwingUtilities.isEventDispatchThread()) {
            run.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(run);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable c = e.getCause();
                throw c instanceof RuntimeException ? (RuntimeException) c : new IllegalStateException(c);
            }
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }
}
