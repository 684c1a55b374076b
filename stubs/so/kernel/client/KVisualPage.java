/* Stand-in for the SO kernel framework (not the product): the default font of the visual pages. */
package so.kernel.client;

import java.awt.Font;

/** Holds the default font of the visual pages. */
public class KVisualPage {

    public static Font defaultFont = new Font(Font.DIALOG, Font.PLAIN, 12);
}
