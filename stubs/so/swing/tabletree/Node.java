/* Stand-in for the SO kernel framework (not the product): a tree node holding the cells of one table-tree row. */
package so.swing.tabletree;

import javax.swing.tree.DefaultMutableTreeNode;

/** A node of a table tree. Column 0 is the user object; subclasses supply the other cells. */
public class Node extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 1L;

    /** @return the value of the given column */
    public Object getValueAt(int column) {
        return column == 0 ? getUserObject() : null;
    }

    /** Stores the value of the given column. */
    public void setValueAt(int column, Object value) {
        if (column == 0) {
            setUserObject(value);
        }
    }
}
