package so.hte.event;

import so.hte.AbstractRestriction;
import so.hte.D_HTE;
import so.kernel.core.KernelEvent;

/** Fired on the document to load the view for a restriction (id 1280, handled by R_LoadView). */
public class HTE_LoadRestrictedDataPageEvent_Asyn extends KernelEvent {

    private static final long serialVersionUID = 1L;

    private final AbstractRestriction restriction;

    public HTE_LoadRestrictedDataPageEvent_Asyn(D_HTE doc, AbstractRestriction restriction) {
        super(doc, 1280);
        this.restriction = restriction;
    }

    public AbstractRestriction getRestriction() {
        return restriction;
    }
}
