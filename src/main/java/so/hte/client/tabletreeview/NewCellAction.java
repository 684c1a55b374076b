/*
 * Enter-key action that moves editing to the next cell of the table tree. It wraps to the first
 * column of the next row, and past the last row it asks the view panel for a new line. With no
 * selected row it does nothing.
 */
package so.hte.client.tabletreeview;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import so.hte.client.VP_TableTreeView;
import so.swing.tabletree.KTableTree;

/**
 * <P>Событие, которое следует задать для клавиши "Enter". Учитывает
 * ситуацию, когда достигнут конец таблицы и необходимо добавить новую строку.
 * <p>
 */

public class NewCellAction extends AbstractAction {
    private static final long serialVersionUID = 634599553959856481L;
    
    private KTableTree table;
    private VP_TableTreeView vp;
    
    
    public NewCellAction(VP_TableTreeView vp) {
        table = vp.getKTableTree();
        this.vp = vp;
    }
    
    
    public void actionPerformed(ActionEvent e) {
        // выделеная строка
        int iSelectedRow = table.getSelectedRow();
        
        if (iSelectedRow == -1) {
            return;
        }
        
        int iEditingCol = table.getEditingColumn();
        int iRowsCount = table.getRowCount();
        int iColsCount = table.getColumnCount();
        
        int iNextCol = iEditingCol + 1;
        
        // Expanding may reveal child rows, so the row count is read again. iNextCol is pushed past
        // the end to force a move to the next row.
        if (!table.isCellEditable(iSelectedRow, iEditingCol)) {
            // ячейка не редактируется: раскрываем узел и 
            // переходим к следующей строке
            table.getTree().expandRow(iSelectedRow);
            iRowsCount = table.getRowCount();
            iNextCol = iColsCount;
        }
        if (iNextCol >= iColsCount) {
            iNextCol = 0;
            
            // E.g. with 4 columns and 6 rows, leaving column 3 of row 5 gives column 4, which
            // wraps to 0. Row 6 then reaches the row count, so a new line is requested instead.
            if (++iSelectedRow >= iRowsCount) {
                vp.newLine();
                return;
            } else {
                table.clearSelection();
                table.setSelected(
                        table.getTree().getPathForRow(iSelectedRow));
            }
        }
        // If the target cell is not editable, the selection still moves but no editor opens.
        if (table.isCellEditable(iSelectedRow, iNextCol)) {
            final int fRow = iSelectedRow;
            final int fColumn = iNextCol;
            // редактирование откладывается, чтобы оно началось 
            // после обработки уже поставленных в очередь событий
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    table.editCellAt(fRow, fColumn);
                    Component c = table.getEditorComponent();
                    
                    if (c != null) {
                        c.requestFocus();
                    }
                }
            });
            
        }
    }
}
