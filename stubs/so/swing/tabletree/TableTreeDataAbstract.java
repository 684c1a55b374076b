/* Stand-in for the SO kernel framework (not the product): builds the nodes of a table tree under its root. */
package so.swing.tabletree;

/** The node factory of a table tree: main nodes under the root, child nodes under a parent. */
public abstract class TableTreeDataAbstract {

    /** The (hidden) root node; set by the subclass. */
    protected Node root;

    /** Adds a node holding value under the root. */
    public abstract Node addMainNode(Object value);

    /** Adds a node holding value under parent. */
    public abstract Node addChildNode(Node parent, Object value);
}
