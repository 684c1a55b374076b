/* Stand-in for the SO kernel framework (not the product): a table model that shows another model's rows sorted. */
package so.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of the wrapped model in the order of one sort column. The view row i shows the model row
 * indexes[i]. The order is made only through {@link #compare(int, int)}, which already includes the direction.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private static final long serialVersionUID = 1L;

    private final TableModel model;
    private int[] indexes = new int[0];
    private int sortColumn = -1;
    private boolean ascending = true;

    public TableSorter(TableModel model) {
        this.model = model;
        model.addTableModelListener(this);
        reallocateIndexes();
    }

    /** Model changed: new indexes (sorted again when a sort column is set), then a data-changed event. */
    public void tableChanged(TableModelEvent e) {
        reallocateIndexes();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    /** One index per model row, sorted when a sort column is set. */
    public void reallocateIndexes() {
        int n = model.getRowCount();
        int[] fresh = new int[n];
        for (int i = 0; i < n; i++) {
            fresh[i] = i;
        }
        indexes = fresh;
        if (sortColumn >= 0) {
            sort(this);
        }
    }

    /** Sorts the rows (a stable merge sort through compare). */
    public void sort(Object sender) {
        shuttlesort(indexes.clone(), indexes, 0, indexes.length);
    }

    private void shuttlesort(int[] from, int[] to, int low, int high) {
        if (high - low < 2) {
            return;
        }
        int middle = (low + high) / 2;
        shuttlesort(to, from, low, middle);
        shuttlesort(to, from, middle, high);
        int p = low;
        int q = middle;
        for (int i = low; i < high; i++) {
            if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
                to[i] = from[p++];
            } else {
                to[i] = from[q++];
            }
        }
    }

    /** Compares two model rows by the sort column; negated when descending. Nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compare(int row1, int row2) {
        if (sortColumn < 0) {
            return row1 - row2;
        }
        Object a = model.getValueAt(row1, sortColumn);
        Object b = model.getValueAt(row2, sortColumn);
        int r;
        if (a == null || b == null) {
            r = a == null ? (b == null ? 0 : -1) : 1;
        } else if (a instanceof Number && b instanceof Number) {
            r = Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        } else if (a instanceof Comparable && a.getClass() == b.getClass()) {
            r = ((Comparable) a).compareTo(b);
        } else {
            r = a.toString().compareTo(b.toString());
        }
        return ascending ? r : -r;
    }

    /** A click on a header sorts by that column: ascending first, then toggling the direction. */
    public void addMouseListenerToHeaderInTable(final JTable table) {
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
                if (e.getClickCount() != 1 || column < 0) {
                    return;
                }
                if (table.getCellEditor() != null) {
                    table.getCellEditor().stopCellEditing();
                }
                ascending = column != sortColumn || !ascending;
                sortColumn = column;
                sort(TableSorter.this);
                fireTableDataChanged();
                table.getTableHeader().repaint();
            }
        });
    }

    /** The model row shown in the view row; an index outside the rows (e.g. -1) is returned as is. */
    public int getOriginalIndex(int viewRow) {
        int[] idx = indexes;
        return viewRow >= 0 && viewRow < idx.length ? idx[viewRow] : viewRow;
    }

    /** The view row showing the model row (the model row itself when it is not shown). */
    public int getModelIndex(int modelRow) {
        int[] idx = indexes;
        for (int i = 0; i < idx.length; i++) {
            if (idx[i] == modelRow) {
                return i;
            }
        }
        return modelRow;
    }

    /** Model index of the sort column, -1 when none. */
    public int getSortColumns() {
        return sortColumn;
    }

    public boolean isAscending() {
        return ascending;
    }

    public int getRowCount() {
        return indexes.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(getOriginalIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        model.setValueAt(value, getOriginalIndex(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(getOriginalIndex(row), column);
    }
}
