/* Stand-in for the SO kernel framework (not the product): desktop settings read from system properties. */
package so.kernel.client;

/** Desktop settings. */
public class DesktopProperties {

    /** True when the mouse pointer should follow the cursor jumps (system property so.smartMousePointer). */
    public static boolean isSmartMousePointer() {
        return Boolean.getBoolean("so.smartMousePointer");
    }
}
