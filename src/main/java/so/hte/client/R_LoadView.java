/*
 * Loads the rows of the view's restricted data page from the server. perform sends a load event
 * through the document's transaction as a middle event. If the reply carries a "wildCard" value,
 * it registers a Loader under that value with DesktopMain, and the Loader later streams rows from
 * a socket into the page. The page is handed to the document on the Swing event thread, possibly
 * before any rows arrive. The navigator panel's action button stays disabled until the load ends:
 * perform re-enables it when no Loader was registered, otherwise the Loader does.
 */
package so.hte.client;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import so.hte.AbstractRestriction;
import so.hte.D_HTE;
import so.hte.HRowItem;
import so.hte.HTResultInputStream;
import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.event.HTE_LoadRestrictedDataPageEvent;
import so.hte.event.HTE_LoadRestrictedDataPageEvent_Asyn;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.PleaseWait;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Data;
import so.kernel.core.KTLHandler;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Transaction;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.ServerEvent;
import so.swing.KOptionPane;

/**
 * Rule that loads the view data through a middle transaction.
 */
public class R_LoadView extends AsynchronousRule {
    private VD_HTE hte;

    public R_LoadView(VD_HTE hte) {
        this.hte = hte;
        addWaitEvent(hte.getDocument(), KernelEventConstants.DOCUMENT_FINAL_VERIFICATION);
    }

    @Override
    protected void perform(KernelEvent kernelEvent) {
        HTE_LoadRestrictedDataPageEvent_Asyn ae = (HTE_LoadRestrictedDataPageEvent_Asyn) kernelEvent;
        HTE_LoadRestrictedDataPageEvent e = new HTE_LoadRestrictedDataPageEvent(ae.getRestriction());
        HTENavigatorPanel p = (HTENavigatorPanel) hte.getLeftNavigatorObject();
        // R_SaveView sets this flag before saving and clears it only after a successful save, so
        // the load is refused while a save is running or has failed, and unsaved edits on the
        // current page are not replaced.
        if (p.isSaveUncompleted()) {
            return;
        }
        p.disableActionButton();
        // Once a Loader is registered, this turns false and the finally block leaves the button to
        // the Loader, so it is not re-enabled while rows are still streaming.
        boolean toEnable = true;
        try {
            D_HTE h = (D_HTE) hte.getDocument();
            Transaction t = h.getTransaction();
            TransactionEvent te = t.runMiddleEvent(h, e);
            // Both early returns still pass through the finally block, which cleans the request
            // and re-enables the button.
            if (te.getException() != null) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Cannot load the view!"), lng("Error"), JOptionPane.ERROR_MESSAGE);
                te.getException().printStackTrace();
                return;
            }
            ServerEvent evt = te.getResultEvent();
            HTE_LoadRestrictedDataPageEvent res = (HTE_LoadRestrictedDataPageEvent) evt;
            if (res == null) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No view event retrieved!"), lng("Error"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The wildcard is the key under which the row stream is registered; without it the
            // page keeps only its restriction and no rows.
            Data d = res.getDataSet().de("wildCard");
            final RestrictedDataPage page = new RestrictedDataPage();
            AbstractRestriction rest = e.getRestriction();
            page.setRestriction(rest);
            if (d != null && d.getContent() != null) {
                Object wildCard = d.getContent();
                KTLHandler handler = new Loader(page, p);

                if (wildCard != null) {
                    DesktopMain.registerWildCard(wildCard, handler);
                    toEnable = false;
                } else {
                    handler.reject();
                }//end of else

            }//end of if
            // This runs whether or not a stream was registered, so a reply without a wildcard
            // still installs an empty page with the requested restriction.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    h.setRestrictedPage(page);
                }
            });
        } finally {
            // cleanPage always runs on the request event, on error paths too.
            e.cleanPage();
            if (toEnable) {
                p.enableActionButton();
            }
        }//end of finally
    }

    /**
     * Handler for the registered row stream: implReject only re-enables the button, while implRun
     * fills the page from the socket and re-enables the button when it stops.
     */
    class Loader extends KTLHandler {

        private RestrictedDataPage page;
        private HTENavigatorPanel panel;

        Loader(RestrictedDataPage page, HTENavigatorPanel panel) {
            this.page = page;
            this.panel = panel;
        }

        @Override
        protected void implReject() {
            panel.enableActionButton();
        }

        @Override
        protected void implRun(Socket sock) {
            HTResultInputStream in = null;
            page.fixMode(true);
            try {
                PleaseWait.enterSection();
                in = new HTResultInputStream(new BufferedInputStream(sock.getInputStream(), 2048), 1024);
                long beg = System.currentTimeMillis();
                for (;;) {
                    HRowItem item = in.readResult();
                    // A null item means the stream has ended; the return still runs the finally
                    // block.
                    if (item == null) {
                        return;
                    }
                    // The last two entries of each item are the row's dates and the rest is its
                    // content: for an item of size 5, indices 0 to 2 become content and indices 3
                    // and 4 are passed as the two Dates.
                    Object content[] = new Object[item.size() - 2];
                    for (int i = 0; i < content.length; ++i) {
                        content[i] = item.get(i);
                    }//end of non-naked for
                    TableRow row = new TableRow(content, (Date) item.get(content.length), (Date) item.get(content.length + 1));
                    page.addWithoutCheck(row);
                    long end = System.currentTimeMillis();
                    // refresh the page at most every two seconds while rows arrive
                    if (end - beg > 2000) {
                        page.update();
                        beg = end;
                    }
                }//end of non-naked for
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(R_LoadView.class.getName()).log(Level.SEVERE, null, ex);
            } catch (EOFException ex) {
            } catch (IOException ex) {
                Logger.getLogger(R_LoadView.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                // A final update, the re-enabled button and leaveSection, which pairs with
                // enterSection above, run even when reading fails.
                page.update(false);
                panel.enableActionButton();
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }//close
                PleaseWait.leaveSection();
            }
        }
    }

    public static String lng(String toTranslate) {
        return IntlObj.createMessage("hte", toTranslate);
    }
}
