/* Stand-in for the HTE server (not the product): a loopback TCP server holding rows; it answers the load and update events and streams the selected rows for a wildcard token. */
package so.hte.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import so.hte.AbstractRestriction;
import so.hte.DataRestriction;
import so.hte.HRowItem;
import so.hte.TableRow;
import so.hte.TimeRestriction;
import so.hte.event.HTE_LoadRestrictedDataPageEvent;
import so.hte.event.HTE_UpdateRestrictedDataPageEvent;
import so.kernel.core.Data;
import so.kernel.core.Transaction;

public class HTEServer {

    private final List<TableRow> rows;
    private final Map<String, List<TableRow>> selections = new ConcurrentHashMap<String, List<TableRow>>();
    private final AtomicInteger tokens = new AtomicInteger();
    private final ServerSocket server;
    private final Thread acceptor = new Thread(this::acceptLoop, "HTE server");

    private HTEServer(List<TableRow> rows) throws IOException {
        this.rows = new ArrayList<TableRow>(rows);
        InetSocketAddress a = Transaction.getServerAddress();
        server = new ServerSocket();
        try {
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), a.getPort()));
        } catch (IOException e) {
            server.close();
            throw e;
        }
        if (a.getPort() == 0) { // an ephemeral port: tell the clients which one
            System.setProperty("hte.server", a.getHostString() + ":" + server.getLocalPort());
        }
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a server holding the given rows, on the port of Transaction.getServerAddress(). */
    public static HTEServer start(List<TableRow> rows) throws IOException {
        return new HTEServer(rows);
    }

    /** Closes the server socket; returns once no more connection is accepted. */
    public void stop() throws IOException {
        server.close();
        try {
            acceptor.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "HTE server connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads one request from the connection and answers it. */
    private void serve(Socket s) {
        try (Socket sock = s) {
            Object req = new ObjectInputStream(sock.getInputStream()).readObject();
            ObjectOutputStream out = new ObjectOutputStream(sock.getOutputStream());
            Object answer;
            try {
                if (req instanceof HTE_LoadRestrictedDataPageEvent) {
                    answer = load((HTE_LoadRestrictedDataPageEvent) req);
                } else if (req instanceof HTE_UpdateRestrictedDataPageEvent) {
                    answer = update((HTE_UpdateRestrictedDataPageEvent) req);
                } else if (req instanceof String) {
                    for (TableRow r : stream((String) req)) {
                        out.writeObject(item(r));
                    }
                    out.flush();
                    return;
                } else {
                    answer = new IllegalArgumentException("Unknown request: " + req);
                }
            } catch (RuntimeException e) {
                answer = e;
            }
            out.writeObject(answer);
            out.flush();
        } catch (IOException | ClassNotFoundException e) {
            // the client went away
        }
    }

    /** Keeps the rows valid in the restriction's span (and matching its data restriction) under a new token. */
    private HTE_LoadRestrictedDataPageEvent load(HTE_LoadRestrictedDataPageEvent e) {
        AbstractRestriction r = e.getRestriction();
        Date from = null;
        Date to = null;
        DataRestriction data = r instanceof DataRestriction ? (DataRestriction) r : null;
        if (r instanceof TimeRestriction) {
            TimeRestriction t = (TimeRestriction) r;
            from = t.getStartDate();
            to = t.getEndDate();
            data = t.getAttachedDataRestriction();
        }
        List<TableRow> selected = new ArrayList<TableRow>();
        synchronized (rows) {
            for (TableRow row : rows) {
                Date start = row.getStartTime();
                Date end = row.getEndTime();
                if (start != null && (to == null || start.before(to)) && (end == null || from == null || end.after(from))
                        && (data == null || data.matches(row))) {
                    selected.add(row);
                }
            }
        }
        String token = "hte-" + tokens.incrementAndGet();
        selections.put(token, selected);
        Data d = new Data("wildCard");
        d.tryToSetContent(token);
        e.getDataSet().add(d);
        return e;
    }

    /** Applies the deleted, changed (found by their original row) and added rows. */
    private HTE_UpdateRestrictedDataPageEvent update(HTE_UpdateRestrictedDataPageEvent e) {
        synchronized (rows) {
            for (TableRow r : e.getDeletedRows()) {
                rows.remove(r);
            }
            for (TableRow[] pair : e.getChangedRows()) {
                int i = rows.indexOf(pair[0]);
                if (i >= 0) {
                    rows.set(i, pair[1]);
                }
            }
            rows.addAll(e.getAddedRows());
        }
        return e;
    }

    private List<TableRow> stream(String token) {
        List<TableRow> l = selections.remove(token);
        return l == null ? new ArrayList<TableRow>() : l;
    }

    /** The row as streamed: values, then start, then end. */
    private static HRowItem item(TableRow r) {
        Object[] items = new Object[r.size() + 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = r.getIntegralValueAt(i);
        }
        return new HRowItem(items);
    }
}
