/* Stand-in for the SO kernel framework (not the product): the event that closes a document window. */
package so.kernel.core.events;

import so.kernel.core.Binder;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/** Asks the desktop to close the document's window. */
public class DoCloseEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;

    public DoCloseEvent(Binder doc) {
        super(doc, KernelEventConstants.DOCUMENT_CLOSE);
    }
}
