/* Stand-in for the SO kernel framework (not the product): a tree model with table columns, as shown by KTableTree. */
package so.swing.tabletree;

import javax.swing.tree.TreeModel;

/** A TreeModel whose nodes have column values; column 0 is the tree column. */
public interface TableTreeModel extends TreeModel {

    int getColumnCount();

    String getColumnName(int column);

    Class<?> getColumnClass(int column);

    Object getValueAt(Node node, int column);

    void setValueAt(Object value, Node node, int column);

    boolean isCellEditable(Node node, int column);
}
