/* Stand-in for the SO kernel framework (not the product): diagnostic output. */
package so.util;

/** Writes diagnostics to the error stream. */
public class DebugOutput {

    public static void warning(String message) {
        System.err.println("WARNING: " + message);
    }
}
