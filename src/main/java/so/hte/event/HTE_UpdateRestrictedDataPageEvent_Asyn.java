package so.hte.event;

import so.hte.D_HTE;
import so.hte.RestrictedDataPage;
import so.kernel.core.KernelEvent;

/**
 * Fired on the document to save the view (id 1281, handled by R_SaveView, which sends the
 * document's current page).
 */
public class HTE_UpdateRestrictedDataPageEvent_Asyn extends KernelEvent {

    private static final long serialVersionUID = 1L;

    public HTE_UpdateRestrictedDataPageEvent_Asyn(D_HTE doc, RestrictedDataPage page) {
        super(doc, 1281);
    }
}
