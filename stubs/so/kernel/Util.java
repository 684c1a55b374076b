/* Stand-in for the SO kernel framework (not the product): assertion helper. */
package so.kernel;

/** Small kernel utilities. */
public class Util {

    /** Fails loudly when the condition does not hold. */
    public static void _assert(boolean condition) {
        if (!condition) {
            throw new AssertionError("Kernel assertion failed");
        }
    }
}
