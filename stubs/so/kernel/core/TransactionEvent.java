/* Stand-in for the SO kernel framework (not the product): the outcome of a middle-tier round trip, the server's result event or the failure. */
package so.kernel.core;

import so.kernel.core.events.ServerEvent;

public class TransactionEvent {

    private final ServerEvent result;
    private final Throwable exception;

    TransactionEvent(ServerEvent result, Throwable exception) {
        this.result = result;
        this.exception = exception;
    }

    /** The failure, null on success. */
    public Throwable getException() {
        return exception;
    }

    public ServerEvent getResultEvent() {
        return result;
    }
}
