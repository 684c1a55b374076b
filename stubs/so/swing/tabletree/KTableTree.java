/* Stand-in for the SO kernel framework (not the product): a JTable whose column 0 paints the JTree of a TableTreeModel. */
package so.swing.tabletree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table tree: one table row per visible row of its JTree (the root is hidden), the tree painted in
 * the column of class TableTreeModel.class. A click on the expand handle of a node, or a double click
 * on it, expands or collapses it (for cells that are not editable; editable ones leave that to their editor).
 * The table model is a {@link TableTreeModelAdapter}.
 */
public class KTableTree extends JTable {
    private static final long serialVersionUID = 1L;

    private final TreeRenderer treeRenderer;
    private Color treeSelectionBackground;

    public KTableTree(TableTreeModel model) {
        treeRenderer = new TreeRenderer(model);
        treeRenderer.setRootVisible(false);
        treeRenderer.setShowsRootHandles(true);
        treeRenderer.setRowHeight(getRowHeight());
        treeRenderer.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent e) {
                rowsChanged();
            }

            public void treeCollapsed(TreeExpansionEvent e) {
                rowsChanged();
            }
        });
        setDefaultRenderer(TableTreeModel.class, treeRenderer);
        getSelectionModel().addListSelectionListener(e -> {
            int rows = treeRenderer.getRowCount();
            treeRenderer.setSelectionRows(Arrays.stream(getSelectedRows()).filter(r -> r < rows).toArray());
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                toggleOnClick(e);
            }
        });
        setTableTreeModel(model);
    }

    /** @return the tree painted in the tree column; its model is the TableTreeModel */
    public JTree getTree() {
        return treeRenderer;
    }

    /** Shows another model: the tree takes it and the table gets a new adapter on it. */
    public void setTableTreeModel(TableTreeModel model) {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        TableTreeModelAdapter adapter = new TableTreeModelAdapter(model, treeRenderer); // told after the tree
        treeRenderer.setModel(model);
        setModel(adapter);
    }

    /** Makes the node of path visible and selects its row; null is ignored. */
    public void setSelected(TreePath path) {
        if (path == null) {
            return;
        }
        treeRenderer.makeVisible(path);
        int row = treeRenderer.getRowForPath(path);
        if (row >= 0) {
            setRowSelectionInterval(row, row);
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    public void setTreeSelectionBackground(Color color) {
        treeSelectionBackground = color;
        if (treeRenderer.getCellRenderer() instanceof DefaultTreeCellRenderer) {
            ((DefaultTreeCellRenderer) treeRenderer.getCellRenderer()).setBackgroundSelectionColor(color);
        }
        repaint();
    }

    public void setTreeSelectionForeground(Color color) {
        if (treeRenderer.getCellRenderer() instanceof DefaultTreeCellRenderer) {
            ((DefaultTreeCellRenderer) treeRenderer.getCellRenderer()).setTextSelectionColor(color);
        }
        repaint();
    }

    /** The tree rows keep the height of the table rows. */
    @Override
    public void setRowHeight(int rowHeight) {
        super.setRowHeight(rowHeight);
        if (treeRenderer != null) {
            treeRenderer.setRowHeight(getRowHeight());
        }
    }

    private void rowsChanged() {
        if (getModel() instanceof TableTreeModelAdapter) {
            ((TableTreeModelAdapter) getModel()).fireTableDataChanged();
        }
    }

    /** Expands/collapses the node of a not editable tree cell on a click on its handle or a double click. */
    private void toggleOnClick(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        int column = columnAtPoint(e.getPoint());
        if (row < 0 || column < 0 || getColumnClass(column) != TableTreeModel.class || isCellEditable(row, column)) {
            return;
        }
        TreePath path = treeRenderer.getPathForRow(row);
        Rectangle bounds = treeRenderer.getPathBounds(path);
        int x = e.getX() - getCellRect(row, column, true).x;
        if (path == null || bounds == null || treeRenderer.getModel().isLeaf(path.getLastPathComponent())
                || x >= bounds.x && e.getClickCount() != 2) {
            return;
        }
        if (treeRenderer.isExpanded(path)) {
            treeRenderer.collapsePath(path);
        } else {
            treeRenderer.expandPath(path);
        }
        setRowSelectionInterval(row, row);
    }

    /** The JTree, painted row by row as the renderer of the tree column. */
    private class TreeRenderer extends JTree implements TableCellRenderer {
        private static final long serialVersionUID = 1L;
        private int visibleRow;

        TreeRenderer(TableTreeModel model) {
            super(model);
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            super.setBounds(x, 0, w, KTableTree.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            visibleRow = row;
            setOpaque(isSelected || table.isOpaque());
            setBackground(!isSelected ? table.getBackground()
                    : treeSelectionBackground != null ? treeSelectionBackground : table.getSelectionBackground());
            return this;
        }
    }
}
