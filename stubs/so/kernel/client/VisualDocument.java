/* Stand-in for the SO kernel framework (not the product): a document window with forms, menus and desktop state. */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import so.i18n.IntlObj;
import so.kernel.core.Binder;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;

/**
 * A document window: a tool bar at the top, its forms in the centre (one shown directly, several in tabs).
 * DesktopMain.openDocument calls its hooks in the lifecycle order. Menu actions are dispatched by action
 * command to the public methodName(ActionEvent) of the hooks added with addHook.
 */
public abstract class VisualDocument extends JInternalFrame {

    private static final long serialVersionUID = 1L;

    private Binder binder;
    private final KToolBar toolBar = new KToolBar();
    private final JPanel formsPanel = new JPanel(new BorderLayout());
    private final List<VisualForm> forms = new ArrayList<VisualForm>();
    private JTabbedPane formTabs;
    private boolean opened;
    private final Hashtable<Object, Object> preferences = new Hashtable<Object, Object>();
    private final Map<String, String> hooks = new HashMap<String, String>();
    private final ActionListener actionListener = this::dispatch;

    protected VisualDocument() {
        this("");
    }

    protected VisualDocument(IntlObj title) {
        this(title.getTranslation());
    }

    protected VisualDocument(String title) {
        super(title, true, true, true, true);
        JPanel north = new JPanel(new BorderLayout());
        north.add(toolBar, BorderLayout.CENTER);
        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(formsPanel, BorderLayout.CENTER);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {
                fireCloseRequest();
            }
        });
    }

    public Binder getBinder() {
        return binder;
    }

    /** The document (the binder). */
    public Binder getDocument() {
        return binder;
    }

    protected void setBinder(Binder data, ClientBinder clBinder) {
        binder = data;
    }

    public String getDocumentDescription() {
        return getTitle();
    }

    protected KToolBar getToolBar() {
        return toolBar;
    }

    /** Hook: the navigator shown at the left of the desktop (none here). */
    public JPanel getLeftNavigatorObject() {
        return null;
    }

    /** Hook: adds the forms with addForm. */
    protected void initializeForms() {
    }

    /** Hook: registers the hooks with addHook. */
    protected void initializeHooks() {
    }

    /** Hook: the document was opened (binder, menus and pages exist). */
    protected void justOpened() {
    }

    /** Hook: registers the document's rules. */
    protected void initRules() {
    }

    /** A menu bar with the "Document" menu (Store, Close). */
    protected JMenuBar createMenuBar() {
        JMenuBar bar = new JMenuBar();
        JMenu menu = new JMenu("Document");
        JMenuItem store = new JMenuItem("Store");
        store.addActionListener(e -> store());
        menu.add(store);
        JMenuItem close = new JMenuItem("Close");
        close.addActionListener(e -> fireCloseRequest());
        menu.add(close);
        bar.add(menu);
        return bar;
    }

    /** Hook: the help menu (null: none). */
    protected JMenu createHelpMenu() {
        return null;
    }

    /** Fires final verification (49), save (53) and close request (82), stopping at the first consumed one. */
    public void store() {
        for (int id : new int[] {KernelEventConstants.DOCUMENT_FINAL_VERIFICATION, KernelEventConstants.DOCUMENT_SAVE,
                KernelEventConstants.DOCUMENT_CLOSE_REQUEST}) {
            KernelEvent e = new KernelEvent(getDocument(), id);
            getDocument().fire(e);
            if (e.isConsumed()) {
                return;
            }
        }
    }

    private void fireCloseRequest() {
        if (getDocument() != null) {
            getDocument().fire(new KernelEvent(getDocument(), KernelEventConstants.DOCUMENT_CLOSE_REQUEST));
        }
    }

    /** The same live table on every call; saved and restored with the desktop. */
    @SuppressWarnings("rawtypes")
    protected Hashtable getNewPreferences() {
        return preferences;
    }

    protected ActionListener getActionListener() {
        return actionListener;
    }

    /** Menu items with this action command call the document's public methodName(ActionEvent). */
    protected void addHook(String actionCommand, String methodName) {
        hooks.put(actionCommand, methodName);
    }

    private void dispatch(ActionEvent e) {
        String name = hooks.get(e.getActionCommand());
        if (name == null) {
            return;
        }
        try {
            getClass().getMethod(name, ActionEvent.class).invoke(this, e);
        } catch (InvocationTargetException x) {
            Throwable c = x.getCause();
            throw c instanceof RuntimeException ? (RuntimeException) c : new IllegalStateException(c);
        } catch (ReflectiveOperationException x) {
            throw new IllegalStateException("No public " + name + "(ActionEvent) for " + e.getActionCommand(), x);
        }
    }

    /** Adds a form; once the document is open its pages are built at once. */
    protected void addForm(VisualForm form) {
        forms.add(form);
        form.attach(this);
        if (opened) {
            form.buildPages();
        }
        layoutForms();
    }

    protected void deleteForm(int index) {
        forms.remove(index).attach(null); // its pages no longer follow the document
        layoutForms();
    }

    public int getVisualFormCount() {
        return forms.size();
    }

    public VisualForm getVisualFormAt(int i) {
        return forms.get(i);
    }

    /** The form shown (the selected tab), or null when there is none. */
    public VisualForm getSelectedForm() {
        if (formTabs != null) {
            return (VisualForm) formTabs.getSelectedComponent();
        }
        return forms.isEmpty() ? null : forms.get(0);
    }

    private void layoutForms() {
        formsPanel.removeAll();
        formTabs = null;
        if (forms.size() == 1) {
            formsPanel.add(forms.get(0), BorderLayout.CENTER);
        } else if (forms.size() > 1) {
            formTabs = new JTabbedPane();
            for (VisualForm f : forms) {
                formTabs.addTab(f.getName(), f);
            }
            formsPanel.add(formTabs, BorderLayout.CENTER);
        }
        formsPanel.revalidate();
        formsPanel.repaint();
    }

    /** Builds the pages of every form; later forms are built when added (called by the desktop). */
    void buildForms() {
        opened = true;
        for (VisualForm f : forms) {
            f.buildPages();
        }
    }

    /** Writes every page's state, then the preferences table. */
    protected void saveDesktop(DesktopOutputStream out) throws IOException {
        for (VisualForm f : forms) {
            for (int i = 0; i < f.getVisualPageCount(); i++) {
                f.getVisualPageAt(i).saveDesktop(out);
            }
        }
        out.writeObject(preferences);
    }

    /** Reads the preferences table into the live one, then every page's state. */
    protected void loadDesktop(DesktopInputStream in) throws IOException, ClassNotFoundException {
        preferences.putAll((Hashtable<?, ?>) in.readObject());
        for (VisualForm f : forms) {
            for (int i = 0; i < f.getVisualPageCount(); i++) {
                f.getVisualPageAt(i).loadDesktop(in);
            }
        }
    }
}
