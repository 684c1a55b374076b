package so.hte.client;

import org.junit.After;
import org.junit.Before;

import so.hte.server.HTEServer;

/** Each test runs the example: the server stand-in with the example's rows, fresh preferences and desktop file. */
public abstract class ExampleRun {

    protected HTEServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own server and fresh state.
        server = TestSupport.freshRun();
    }

    @After
    public void closeDesktop() throws Exception {
        // Close the desktop before its server goes away.
        TestSupport.close();
        server.stop();
    }
}
