/* Stand-in for the SO kernel framework (not the product): a form of a visual document, holding its pages. */
package so.kernel.client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** A form: its pages are created by initializePages() when the form is added to a document. One page is shown directly, several in tabs. */
public class VisualForm extends JPanel {

    private static final long serialVersionUID = 1L;

    private final List<VisualPage> pages = new ArrayList<VisualPage>();
    private VisualDocument document;
    private boolean pagesInitialized;
    private JTabbedPane tabs;

    protected VisualForm(String name) {
        super(new BorderLayout());
        setName(name);
    }

    /** Hook: adds the pages with addPage. */
    protected void initializePages() {
    }

    protected void addPage(VisualPage page) {
        pages.add(page);
        page.visualDocument = document;
        removeAll();
        tabs = null;
        if (pages.size() == 1 && !isTabbedPaneAlwaysVisible()) {
            add(page, BorderLayout.CENTER);
        } else {
            tabs = new JTabbedPane();
            for (VisualPage p : pages) {
                tabs.addTab(p.getName(), p);
            }
            add(tabs, BorderLayout.CENTER);
        }
        revalidate();
    }

    /** Hook: true shows the tabs even for a single page. */
    public boolean isTabbedPaneAlwaysVisible() {
        return false;
    }

    public int getVisualPageCount() {
        return pages.size();
    }

    public VisualPage getVisualPageAt(int i) {
        return pages.get(i);
    }

    /** The page shown (the selected tab), or null when there is none. */
    public VisualPage getSelectedPage() {
        if (tabs != null) {
            return (VisualPage) tabs.getSelectedComponent();
        }
        return pages.isEmpty() ? null : pages.get(0);
    }

    /** Binds the form to its document and creates the pages once. */
    void attach(VisualDocument vd) {
        document = vd;
        if (!pagesInitialized) {
            pagesInitialized = true;
            initializePages();
        }
        for (VisualPage p : pages) {
            p.visualDocument = vd;
        }
    }

    /** Builds the GUI of every page. */
    void buildPages() {
        for (VisualPage p : pages) {
            p.buildGUI();
        }
    }
}
