/* Stand-in for the SO kernel framework (not the product): the framework's table. */
package so.swing;

import javax.swing.JTable;

/** A plain table; columns are created from the model through addColumn. */
public class KTable extends JTable {

    private static final long serialVersionUID = 1L;
}
