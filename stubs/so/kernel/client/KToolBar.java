/* Stand-in for the SO kernel framework (not the product): the tool bar of a document window. */
package so.kernel.client;

import javax.swing.JToolBar;

/** The tool bar of a visual document. */
public class KToolBar extends JToolBar {

    private static final long serialVersionUID = 1L;

    public KToolBar() {
        setFloatable(false);
    }
}
