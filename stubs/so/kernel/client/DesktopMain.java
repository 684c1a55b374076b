/* Stand-in for the SO kernel framework (not the product): the desktop frame that opens documents in their lifecycle order. */
package so.kernel.client;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import so.kernel.core.Binder;
import so.kernel.core.KTLHandler;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Operation;
import so.kernel.core.Transaction;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;

/**
 * The desktop: a frame with the navigator of the opened document at the left and the document windows
 * at the right. The desktop state of each document class is kept in the desktop file (system property
 * so.desktop.file, default ${user.home}/.so-hte/desktop.ser): a serialized HashMap class name to bytes.
 */
public class DesktopMain extends JFrame {

    private static final long serialVersionUID = 1L;
    private static DesktopMain instance;

    private final JDesktopPane desktop = new JDesktopPane();
    private final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, null, desktop);
    private final List<VisualDocument> documents = new ArrayList<VisualDocument>();

    private DesktopMain() {
        super("SO desktop");
        getContentPane().add(split);
        setSize(1100, 750);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDesktop();
            }
        });
    }

    public static synchronized DesktopMain sharedInstance() {
        if (instance == null) {
            instance = new DesktopMain();
        }
        return instance;
    }

    /**
     * On a new thread: connects to the server, sends the token (the stream stays open) and runs the handler
     * with the socket; the handler is rejected when the connection fails.
     */
    public static void registerWildCard(Object token, KTLHandler h) {
        Thread t = new Thread(() -> {
            Socket s = new Socket();
            try {
                s.connect(Transaction.getServerAddress());
                ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
                out.writeObject(token);
                out.flush();
            } catch (IOException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
                h.reject();
                return;
            }
            h.run(s);
        }, "wildcard " + token);
        t.setDaemon(true);
        t.start();
    }

    /** Opens the document on the event dispatch thread, calling its hooks in the lifecycle order. */
    public void openDocument(VisualDocument vd, Binder binder, String operationName) {
        onEdt(() -> {
            binder.setStartedOperation(new Operation(operationName));
            vd.setBinder(binder, null);
            vd.initializeHooks();
            vd.initializeForms();
            vd.setJMenuBar(vd.createMenuBar());
            vd.buildForms();
            JPanel navigator = vd.getLeftNavigatorObject();
            split.setLeftComponent(navigator);
            vd.justOpened();
            vd.initRules();
            byte[] state = readStates().get(vd.getClass().getName());
            if (state != null) {
                try (DesktopInputStream in = new DesktopInputStream(new ByteArrayInputStream(state))) {
                    vd.loadDesktop(in);
                } catch (IOException | ClassNotFoundException e) {
                    System.err.println("Cannot restore the desktop state of " + vd.getClass().getName() + ": " + e);
                }
            }
            binder.addRule(e -> onEdt(() -> close(vd, navigator)), KernelEventConstants.DOCUMENT_CLOSE);
            documents.add(vd);
            desktop.add(vd);
            vd.setVisible(true);
            try {
                vd.setMaximum(true);
                vd.setSelected(true);
            } catch (PropertyVetoException ignored) {
            }
            setVisible(true);
        });
    }

    private void close(VisualDocument vd, JPanel navigator) {
        documents.remove(vd);
        vd.dispose();
        if (navigator != null && split.getLeftComponent() == navigator) {
            split.setLeftComponent(null);
        }
    }

    /** Writes the desktop state of every open document into the desktop file, then closes the documents and disposes the frame. */
    public void closeDesktop() {
        onEdt(() -> {
            HashMap<String, byte[]> states = readStates();
            for (VisualDocument vd : documents) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (DesktopOutputStream out = new DesktopOutputStream(bytes)) {
                    vd.saveDesktop(out);
                } catch (IOException e) {
                    System.err.println("Cannot save the desktop state of " + vd.getClass().getName() + ": " + e);
                    continue;
                }
                states.put(vd.getClass().getName(), bytes.toByteArray());
            }
            File file = desktopFile();
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeObject(states);
            } catch (IOException e) {
                System.err.println("Cannot write the desktop file " + file + ": " + e);
            }
            for (VisualDocument vd : documents) {
                vd.dispose();
            }
            documents.clear();
            split.setLeftComponent(null);
            dispose();
        });
    }

    private static File desktopFile() {
        return new File(System.getProperty("so.desktop.file", System.getProperty("user.home") + "/.so-hte/desktop.ser"));
    }

    @SuppressWarnings("unchecked")
    private static HashMap<String, byte[]> readStates() {
        File file = desktopFile();
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (HashMap<String, byte[]>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                System.err.println("Cannot read the desktop file " + file + ": " + e);
            }
        }
        return new HashMap<String, byte[]>();
    }

    /** Runs r on the event dispatch thread and waits for it. */
    private static void onEdt(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            Throwable c = e.getCause();
            throw c instanceof RuntimeException ? (RuntimeException) c : new IllegalStateException(c);
        }
    }
}
