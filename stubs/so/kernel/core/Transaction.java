/* Stand-in for the SO kernel framework (not the product): sends a server event to the HTE server over a socket and returns its answer. */
package so.kernel.core;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import so.kernel.core.events.ServerEvent;

public class Transaction {

    /** The server address: system property "hte.server" ("host:port"), default localhost:47280. */
    public static InetSocketAddress getServerAddress() {
        String s = System.getProperty("hte.server", "localhost:47280");
        int i = s.lastIndexOf(':');
        return new InetSocketAddress(s.substring(0, i), Integer.parseInt(s.substring(i + 1)));
    }

    /** Writes e to the server and reads one object back: the result event or a Throwable. */
    public TransactionEvent runMiddleEvent(Binder b, ServerEvent e) {
        try (Socket s = new Socket()) {
            s.connect(getServerAddress());
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(e);
            out.flush();
            Object answer = new ObjectInputStream(s.getInputStream()).readObject();
            if (answer instanceof Throwable) {
                return new TransactionEvent(null, (Throwable) answer);
            }
            return new TransactionEvent((ServerEvent) answer, null);
        } catch (IOException | ClassNotFoundException | ClassCastException ex) {
            return new TransactionEvent(null, ex);
        }
    }
}
