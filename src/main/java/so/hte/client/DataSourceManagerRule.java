package so.hte.client;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import so.hte.D_HTE;
import so.hte.RestrictedDataPage;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;

/**
 * Keeps the pages in step with the document's data source, the restricted page held in
 * the page data set: it listens to the current page, so that the rows streamed into it
 * after it was set (page.update() from the loader thread) reach the pages.
 * Registered on DATA_CHANGED of D_HTE.getPageDataSet().
 */
public class DataSourceManagerRule implements RuleInterface {

    private final VD_HTE vd;
    private RestrictedDataPage page;
    private ChangeListener listener;

    /** Called while vd is being built: it keeps vd only. */
    DataSourceManagerRule(VD_HTE vd) {
        this.vd = vd;
    }

    /** The page data set holds a new page: listen to it instead of the previous one. */
    public void execute(KernelEvent e) {
        attach();
    }

    /** Attaches to the current page after a desktop restore (idempotent). */
    void afterDesktopReload() {
        attach();
    }

    private synchronized void attach() {
        D_HTE doc = vd.get_D_HTE();
        if (doc == null || doc.getRestrictedPage() == page) {
            return;
        }
        if (page != null) {
            page.removeChangeListener(listener);
        }
        final RestrictedDataPage current = doc.getRestrictedPage();
        page = current;
        // a page update verifies the page data set on the EDT: the pages refresh on DATA_VERIFY
        listener = new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        D_HTE d = vd.get_D_HTE();
                        if (d != null && d.getRestrictedPage() == current) {
                            d.getPageDataSet().verify();
                        }
                    }
                });
            }
        };
        current.addChangeListener(listener);
    }
}
