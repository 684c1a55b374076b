/* Stand-in for the SO kernel framework (not the product): the handler DesktopMain.registerWildCard runs with the socket of a wildcard stream, or rejects. */
package so.kernel.core;

import java.net.Socket;

public abstract class KTLHandler {

    /** Handles the connected stream. */
    public void run(Socket s) {
        implRun(s);
    }

    /** The stream could not be opened. */
    public void reject() {
        implReject();
    }

    protected abstract void implReject();

    protected abstract void implRun(Socket s);
}
