/* Stand-in for the SO kernel framework (not the product): the stream a document's desktop state is read from. */
package so.kernel.core.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads the desktop state. */
public class DesktopInputStream extends ObjectInputStream {

    public DesktopInputStream(InputStream in) throws IOException {
        super(in);
    }
}
