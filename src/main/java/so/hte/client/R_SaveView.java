/*
 * Saves the view's current restricted data page. perform wraps the page in an update event and
 * runs it as a middle transaction on the document's transaction. Only after the server reports no
 * exception does it apply the page's changes locally and confirm. The navigator panel's
 * saveUncompleted flag is set before the transaction and cleared only on success, and R_LoadView
 * checks it to refuse loading over an unsaved page.
 */
package so.hte.client;

import javax.swing.JOptionPane;

import so.hte.D_HTE;
import so.hte.RestrictedDataPage;
import so.hte.event.HTE_UpdateRestrictedDataPageEvent;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Transaction;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

/**
 * Rule that saves the view data through a middle transaction.
 */
public class R_SaveView extends AsynchronousRule {

    private VD_HTE hte;

    public R_SaveView(VD_HTE hte) {
        this.hte = hte;
        addWaitEvent(hte.getDocument(), KernelEventConstants.DOCUMENT_FINAL_VERIFICATION);
        addWaitEvent(hte.getDocument(), new KernelEvent(1280));
    }

    @Override
    protected void perform(KernelEvent kernelEvent) {
        HTENavigatorPanel p = (HTENavigatorPanel) hte.getLeftNavigatorObject();
        // The event is built before the null check below; with no page, perform returns and only
        // re-enables the button.
        HTE_UpdateRestrictedDataPageEvent e = new HTE_UpdateRestrictedDataPageEvent(hte.get_D_HTE().getRestrictedPage());
        try {
            p.disableActionButton();
            RestrictedDataPage page = hte.get_D_HTE().getRestrictedPage();
            if (page == null) {
                return;
            }
            p.setSaveUncompleted(true);
            D_HTE h = (D_HTE) hte.getDocument();
            Transaction t = h.getTransaction();
            TransactionEvent te = t.runMiddleEvent(h, e);
            if (te.getException() != null) {
                // On failure the triggering event is consumed and the flag is left true, so later
                // loads stay blocked until a save succeeds.
                kernelEvent.consume();
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Cannot save the view!"), lng("Error"), JOptionPane.ERROR_MESSAGE);
                te.getException().printStackTrace();
                return;
            }
            // Local changes are committed only after the server accepted them.
            page.applyChanges();
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("View saved"), hte.getDocumentDescription(), JOptionPane.INFORMATION_MESSAGE);
            p.setSaveUncompleted(false);
        } finally {
            p.enableActionButton();
        }
    }

    public static String lng(String toTranslate) {
        return IntlObj.createMessage("hte", toTranslate);
    }
}
