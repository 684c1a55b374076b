package so.hte.client.tabletreeview;

import so.hte.TableRow;
import so.swing.tabletree.Node;
import so.swing.tabletree.TableTreeDataAbstract;

/**
 * Programmers interface to history tree data.
 * 
 */
public class TableTreeDataHistory extends TableTreeDataAbstract{


    public TableTreeDataHistory(HistorizedNode root){
        // Every main node is attached directly to this root.
        super.root = root;
    }

    /**
	 * Adds a main node under the root node.
	 * 
	 * @param value - row data to be stored in the new root subnode.
	 * @return new root sub node.
	 */
    public Node addMainNode(Object value)
	{
        // value must be a TableRow; otherwise the cast throws ClassCastException.
        TableRow row = (TableRow) value;
        HistorizedNode child = new HistorizedNode();
        root.add(child);
        child.setValue(row);
        return child;

    }

	/**
	 * Adds child node to the parent node. The child node subNode is added to the parent subNode collection.
	 * 
	 * @param parent - parent node
	 * @param value - row data to be stored in the new subnode.
	 * @return new subNode.
	 */
    public Node addChildNode(Node parent, Object value)
	{
        // Works like addMainNode, but the new node goes under parent rather than the root.
        TableRow row = (TableRow) value;
        HistorizedNode child = new HistorizedNode();
        parent.add(child);
        child.setValue(row);
        return child;
    }
}
