/* Stand-in for the SO kernel framework (not the product): the stream a document's desktop state is written to. */
package so.kernel.core.persistence;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/** Writes the desktop state. */
public class DesktopOutputStream extends ObjectOutputStream {

    public DesktopOutputStream(OutputStream out) throws IOException {
        super(out);
    }
}
