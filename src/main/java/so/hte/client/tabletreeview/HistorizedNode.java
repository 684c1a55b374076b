/*
 * Tree node that shows one TableRow, with its cells reordered by a model-to-real index array
 * stored only on the root. Every node reads that array from the node getRoot returns, which must
 * be a HistorizedNode with setColumnIndex already called. Reads and writes go through the row's
 * integral value accessors. A node without a row yields null and ignores writes.
 */
package so.hte.client.tabletreeview;

import so.hte.TableRow;
import so.swing.tabletree.Node;
import so.swing.tabletree.TableTreeModel;

public class HistorizedNode extends Node {
    private static final long serialVersionUID = 7053781587608586525L;
    
    private TableRow tableRow;
    private int[] columnIndex;
    
    
    public TableRow getTableRow() {
        return tableRow;
    }
    
    
    public void setColumnIndex(int[] columnInd) {
        columnIndex = columnInd;
    }
    
    
    public void setValue(
            TableRow row) {
        tableRow = row;
        // Model column 0 becomes the user object, which is the tree label, only when it is
        // non-null; a null keeps the previous user object.
        Object value = getRealColumn(0);
        if (value != null) {
            this.setUserObject(value);
        }
    }
    
    
    public Object[] getValues() {
        Object[] result = new Object[getColumnIndex().length];
        
        for (int i = 0; i < result.length; i++) {
            result[i] = getRealColumn(i);
        }
        return result;
    }
    
    
    public Object getValueAt(int iIndex) {
        return getRealColumn(iIndex);
    }
    
    
    public void setValueAt(int iIndex, Object value) {
        setRealColumn(iIndex, value);
    }
    
    
    /**
     * Column 0 holds the tree, and every other column reports String whatever its data.
     */
    public Class<?> getValueClass(int iIndex) {
        if (iIndex == 0) {
            return TableTreeModel.class;
        } else {
            return String.class;
        }
    }
    
    
    private Object getRealColumn(int iIndex) {
        if (tableRow == null) {
            return null;
        }
        // E.g. with mapping {3,1,0,2,4}, model index 0 reads real index 3.
        int iRealIndex = getColumnIndex()[iIndex];
        Object result = tableRow.getIntegralValueAt(iRealIndex);
        return result;
    }
    
    
    private void setRealColumn(int iIndex, Object obj) {
        if (tableRow == null) {
            return;
        }
        int iRealIndex = getColumnIndex()[iIndex];
        tableRow.setIntergralValueAt(iRealIndex, obj);
        
        // Keeps the tree label in step with a write to the first model column.
        if (iIndex == 0) {
            setUserObject(obj);
        }
    }
    
    
    private int[] getColumnIndex() {
        HistorizedNode root = (HistorizedNode)getRoot();
        return root.columnIndex;
    }
}
