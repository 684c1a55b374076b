/* Stand-in for the SO kernel framework (not the product): an event sent to the middle tier. */
package so.kernel.core.events;

import so.kernel.core.KernelEvent;

/** An event answered by the server. */
public class ServerEvent extends KernelEvent {

    private static final long serialVersionUID = 1L;

    public ServerEvent(int id) {
        super(id);
    }
}
