package so.hte.client;

import javax.swing.JOptionPane;

import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualPage;
import so.swing.KOptionPane;

/**
 * Base of the pages of a HTE document (flat table, table tree): they show the
 * restricted page of the document and offer the row commands of the "Rows" menu.
 */
public abstract class HTE_VisualPage extends VisualPage {

    private static final long serialVersionUID = -2417853906134580341L;

    /** the restricted page shown by this page */
    private transient RestrictedDataPage restrictedPage;

    /** Stops any cell editing so that the edited value reaches the page. */
    public abstract void commitEditing();

    /** Shows the document's current restricted page again. */
    public abstract void refreshRestrictedPage();

    /**
     * Moves the cursor to a cell.
     * @param row the page row
     * @param column the VD column index
     * @param edit true if the cell is to be edited
     */
    public abstract void jumpToCell(int row, int column, boolean edit);

    public abstract void newLine();

    public abstract void deleteLine();

    public abstract void replicateInterval();

    public abstract void setRowHeight(int height);

    /** @return the page last registered by refreshRestrictedPage (null before) */
    public RestrictedDataPage getRestrictedPage() {
        return restrictedPage;
    }

    protected void registerRestrictedPage(RestrictedDataPage page) {
        this.restrictedPage = page;
    }

    /**
     * Asks the user to confirm the deletion of a row.
     * @return the chosen option, JOptionPane.YES_OPTION to delete
     */
    protected int askConfirmationForRowDelete(TableRow row) {
        return KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
                IntlObj.createMessage("hte", "Do you really want to delete this row?"),
                IntlObj.createMessage("hte", "Delete row"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }
}
