/* Stand-in for the SO kernel framework (not the product): the table-tree model with pack loading and header-click sorting. */
package so.swing.tabletree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * TableTreeModel over the nodes built by a TableTreeDataAbstract. Packs (main value → child values) are
 * loaded on the event dispatch thread; clicks on a table header sort the nodes of every level by that
 * column, with the comparator registered for the column class.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TableTreeSorterModel implements TableTreeModel {

    private final TableTreeDataAbstract data;
    private final String[] names;
    private final Class<?>[] classes;
    private final boolean[] editable;
    private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Comparator> comparators = new HashMap<>();
    private int sortColumn = -1;
    private boolean ascending = true;
    private int pendingLoads;

    /** @param editable per column: whether its cells are editable (the default of isCellEditable) */
    public TableTreeSorterModel(TableTreeDataAbstract data, String[] names, Class<?>[] classes, boolean[] editable) {
        this.data = data;
        this.names = names;
        this.classes = classes;
        this.editable = editable;
        comparators.put(Number.class, new NumberComparator());
        comparators.put(Date.class, new DateComparator());
    }

    // ---- TreeModel
    public Object getRoot() {
        return data.root;
    }

    public Object getChild(Object parent, int index) {
        return ((TreeNode) parent).getChildAt(index);
    }

    public int getChildCount(Object parent) {
        return ((TreeNode) parent).getChildCount();
    }

    public boolean isLeaf(Object node) {
        return ((TreeNode) node).isLeaf();
    }

    public int getIndexOfChild(Object parent, Object child) {
        return parent == null || child == null ? -1 : ((TreeNode) parent).getIndex((TreeNode) child);
    }

    public void valueForPathChanged(TreePath path, Object value) {
        setValueAt(value, (Node) path.getLastPathComponent(), 0);
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }

    // ---- columns
    public int getColumnCount() {
        return names.length;
    }

    public String getColumnName(int column) {
        return names[column];
    }

    public Class<?> getColumnClass(int column) {
        return classes[column];
    }

    public Object getValueAt(Node node, int column) {
        return node.getValueAt(column);
    }

    public void setValueAt(Object value, Node node, int column) {
        node.setValueAt(column, value);
        Node parent = (Node) node.getParent();
        fire(TreeModelListener::treeNodesChanged, parent == null ? new TreeModelEvent(this, node.getPath())
                : new TreeModelEvent(this, parent.getPath(), new int[] { parent.getIndex(node) }, new Object[] { node }));
    }

    public boolean isCellEditable(Node node, int column) {
        return editable != null && column < editable.length && editable[column];
    }

    // ---- nodes
    /** Removes every node under the root. */
    public void clearNodes() {
        data.root.removeAllChildren();
        structureChanged();
    }

    public void removeNode(Node node) {
        Node parent = (Node) node.getParent();
        if (parent != null) {
            int index = parent.getIndex(node);
            parent.remove(index);
            fire(TreeModelListener::treeNodesRemoved,
                    new TreeModelEvent(this, parent.getPath(), new int[] { index }, new Object[] { node }));
        }
    }

    public Node addChildNode(Node parent, Object value) {
        Node child = data.addChildNode(parent, value);
        fire(TreeModelListener::treeNodesInserted,
                new TreeModelEvent(this, parent.getPath(), new int[] { parent.getIndex(child) }, new Object[] { child }));
        return child;
    }

    /** Loads the pack later on the event dispatch thread; {@link #waitFinish()} waits for it. */
    public void addPackNodes(Map<?, ? extends List<?>> pack) {
        synchronized (this) {
            pendingLoads++;
        }
        SwingUtilities.invokeLater(() -> {
            try {
                loadPack(pack);
            } finally {
                synchronized (this) {
                    pendingLoads--;
                    notifyAll();
                }
            }
        });
    }

    /** Blocks until every pack given to {@link #addPackNodes} is loaded (call it off the event dispatch thread). */
    public synchronized void waitFinish() {
        while (pendingLoads > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Loads the pack on the event dispatch thread and returns when it is loaded. */
    public void addPackNodesInDispathThread(Map<?, ? extends List<?>> pack) {
        if (SwingUtilities.isEventDispatchThread()) {
            loadPack(pack);
            return;
        }
        try {
            SwingUtilities.invokeAndWait(() -> loadPack(pack));
        } catch (InterruptedException | InvocationTargetException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each key becomes a main node, each element of its list a child of it. */
    private void loadPack(Map<?, ? extends List<?>> pack) {
        for (Map.Entry<?, ? extends List<?>> e : pack.entrySet()) {
            Node main = data.addMainNode(e.getKey());
            for (Object value : e.getValue()) {
                data.addChildNode(main, value);
            }
        }
        if (sortColumn >= 0) {
            sortNode(data.root);
        }
        structureChanged();
    }

    // ---- sorting
    /** Registers the comparator of the column values of the given column class. */
    public void addComparator(Class<?> columnClass, Comparator<?> comparator) {
        comparators.put(columnClass, comparator);
    }

    /**
     * Sorts by a column when its header is clicked: ascending first, then the other way on each click.
     * @return the listener installed on the table header
     */
    public MouseAdapter addMouseListenerToHeaderInTable(JTable table) {
        MouseAdapter listener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
                if (column < 0) {
                    return;
                }
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                JTree tree = table instanceof KTableTree ? ((KTableTree) table).getTree() : null;
                Enumeration<TreePath> open = tree == null ? null : tree.getExpandedDescendants(new TreePath(getRoot()));
                List<TreePath> expanded = open == null ? Collections.emptyList() : Collections.list(open);
                ascending = column != sortColumn || !ascending;
                sortColumn = column;
                sortNode(data.root);
                structureChanged();
                for (TreePath path : expanded) {
                    tree.expandPath(path);
                }
            }
        };
        table.getTableHeader().addMouseListener(listener);
        return listener;
    }

    /** Sorts the nodes under node, at every level, by the sort column. */
    private void sortNode(Node node) {
        int column = sortColumn;
        Comparator values = comparators.getOrDefault(classes[column], new StringComparator());
        Comparator<Node> order = (a, b) -> values.compare(getValueAt(a, column), getValueAt(b, column));
        sortNode(node, ascending ? order : order.reversed());
    }

    private void sortNode(Node node, Comparator<Node> order) {
        List<Node> children = new ArrayList<>();
        for (int i = 0; i < node.getChildCount(); i++) {
            children.add((Node) node.getChildAt(i));
        }
        children.sort(order);
        node.removeAllChildren();
        for (Node child : children) {
            node.add(child);
            sortNode(child, order);
        }
    }

    // ---- events (last registered first, as Swing's tree models do: the tree UI updates before the JTree drops
    // the selection of removed nodes, and the table adapter, registered before the tree, comes last)
    private void structureChanged() {
        fire(TreeModelListener::treeStructureChanged, new TreeModelEvent(this, new Object[] { getRoot() }));
    }

    private void fire(BiConsumer<TreeModelListener, TreeModelEvent> kind, TreeModelEvent e) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            kind.accept(listeners.get(i), e);
        }
    }

    /** null before any value */
    private static int compareNulls(Object a, Object b) {
        return a == b ? 0 : a == null ? -1 : 1;
    }

    /** Compares Numbers by their double value. */
    public static class NumberComparator implements Comparator<Object> {
        public int compare(Object a, Object b) {
            return a == null || b == null ? compareNulls(a, b)
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
    }

    /** Compares Dates. */
    public static class DateComparator implements Comparator<Object> {
        public int compare(Object a, Object b) {
            return a == null || b == null ? compareNulls(a, b) : ((Date) a).compareTo((Date) b);
        }
    }

    /** Compares the text of the values, ignoring case. */
    public static class StringComparator implements Comparator<Object> {
        public int compare(Object a, Object b) {
            return a == null || b == null ? compareNulls(a, b) : a.toString().compareToIgnoreCase(b.toString());
        }
    }
}
