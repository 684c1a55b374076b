package so.hte;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/** Reads the row items the server streams for a wildcard token. */
public class HTResultInputStream extends ObjectInputStream {

    public HTResultInputStream(InputStream in, int bufferSize) throws IOException {
        super(new BufferedInputStream(in, bufferSize));
    }

    /** The next row item, or null at the end of the stream. */
    public HRowItem readResult() throws IOException, ClassNotFoundException {
        try {
            return (HRowItem) readObject();
        } catch (EOFException e) {
            return null;
        }
    }
}
