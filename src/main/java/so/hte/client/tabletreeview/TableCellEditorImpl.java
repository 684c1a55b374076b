/*
 * Edits one table-tree column through the visual facet registered for that column, not through the
 * plain text field handed to DefaultCellEditor. When editing starts, the cell value is loaded into
 * the facet's data and the facet's component is returned, styled as focused and tinted when the
 * row's error container reports an error or warning for the real column. Facets with their own HT
 * cell editor open that editor and stop cell editing on a later event-queue turn. On commit, the
 * facet's updateData is invoked reflectively before its data content is returned.
 */
package so.hte.client.tabletreeview;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import so.hte.TableRow;
import so.hte.client.HTCellEditor;
import so.hte.client.VD_HTE;
import so.hte.client.VP_TableTreeView;
import so.hte.client.VisualFacetHTCellEditor;
import so.kernel.core.Data;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.swing.KPopupBox;
import so.swing.tabletree.TableTreeModelAdapter;

public class TableCellEditorImpl extends DefaultCellEditor {

	private static final long serialVersionUID = -4506462127670410402L;

	/**
	 * Chosen once by column, so its Data is reused by every edit of this column and each new edit
	 * overwrites it.
	 */
	private AbstractVisualFacet<?> facet;

    private Data data;

    private VP_TableTreeView vp;
    
    private AbstractView view;
    
    private VD_HTE vd;

    public TableCellEditorImpl(int iColumn, VP_TableTreeView vp, AbstractView view, FacetsAndFields facetsAndFields)
    {
        // The text field only satisfies the superclass constructor; the component shown comes from
        // the facet.
        super(new JTextField());
        facet = (AbstractVisualFacet<?>) facetsAndFields.getFacetForColumn(iColumn);
        data = facet.getData();
        this.vp = vp;
        vd = (VD_HTE) vp.getVisualDocument();
        this.view = view;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // The value goes into the facet data before dataGUIInit so the facet's component shows
        // this cell's value; combo boxes also get it selected directly.
        data.tryToSetContent(value);
        if(facet.getComponent() instanceof JComboBox) {
        	((JComboBox) facet.getComponent()).setSelectedItem(value);
        }
        facet.dataGUIInit();
        comp = (JComponent) facet.getComponent();
        comp.applyComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));

        boolean errored = false;
		boolean warning = false;

        TableModel model = table.getModel();
        if(model instanceof TableTreeModelAdapter) {
			TableTreeModelAdapter modelAdapter = ((TableTreeModelAdapter) model);
			HistorizedNode hNode = (HistorizedNode) modelAdapter.nodeForRow(row);
			TableRow tableRow = hNode.getTableRow();
			if(tableRow != null) {
				// The error container is keyed by TableRow and real data column, so the view
				// column is mapped first.
				int iColumn = view.getRealColumnIndex(column);
				errored = vp.getRestrictedPage().getErrorContainer().hasError(tableRow, iColumn);
				warning = vp.getRestrictedPage().getErrorContainer().hasWarning(tableRow, iColumn);	
			}
		}
        
        if(this.facet instanceof VisualFacetHTCellEditor) {
        	final HTCellEditor edit = ((VisualFacetHTCellEditor) this.facet).getEditor();
        	edit.editCell(vd, this.facet.getData());
        	// Scheduled instead of called now, so editing stops only after JTable has installed
        	// the returned component.
        	SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					stopCellEditing();				//ukonci hned po spusteni a ponecha komponentu na panelu
				}
				
			});		
        	comp = edit.getTableCellView(this.facet.getData().getContent());
        }
        
        // Always styled as selected, since an editor exists only for the cell being edited.
        setLabelPreferences( (JComponent) comp, true, errored, warning);
        return comp;
    }

    public boolean isCellEditable(EventObject anEvent) {
        if(anEvent instanceof MouseEvent) {
            // Both branches need one click, so any mouse click starts editing, and non-mouse
            // events always do.
            int clickCountToStart = 1;
            if(facet.getComponent() instanceof JTextField) {
                clickCountToStart = 1;
            }
            return ((MouseEvent)anEvent).getClickCount() >= clickCountToStart;
        }
        return true;
    }

    public Object getCellEditorValue() {
        // push the editor's value into the facet data before reading it
        invokeUpdateData(facet);
        Data d = facet.getData();
        return d.getContent();
    }

    private void invokeUpdateData(AbstractVisualFacet<?> facet)
    {
        try {
            Class<?> clazz = facet.getClass();

            Method m = null;
            final Class<?>[] parameterTypes = new Class<?>[0];
            // getDeclaredMethod sees only methods declared on that exact class, so the search
            // climbs superclasses and ignores lookup failures at each level.
            while(m == null && clazz != null) {
                try {
                    m = clazz.getDeclaredMethod("updateData", parameterTypes);
                }
                catch(Throwable t) {;}
                clazz = clazz.getSuperclass();
            }
            // If no class declares it, the data keeps the content loaded when editing began.
            if(m != null) {
                m.setAccessible(true);
                m.invoke(facet);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void setLabelPreferences(JComponent lbl, boolean isSelected, boolean errored, boolean warning){
    	// A popup box's inner editor component is styled first, then the box itself.
    	if(lbl instanceof KPopupBox) {
    		KPopupBox l = (KPopupBox) lbl;
    		setLabelPreferences((JComponent) l.getEditor().getEditorComponent(), isSelected, errored, warning);
    	}

    	if(!isSelected){
			lbl.setOpaque(false);
			lbl.setForeground(vp.getDefaultJTextFieldForeground());
			lbl.setBackground(vp.getDefaultJTextFieldBackground());
			lbl.setBorder(vp.getDefaultJTextFieldBorder());
            lbl.setFont(vp.getDefaultJTextFieldFont());
		} else {
			lbl.setOpaque(true);
			lbl.setForeground(vp.getDefaultFocusedJTextFieldForeground());
			lbl.setBackground(vp.getDefaultFocusedJTextFieldBackground());
			lbl.setBorder(vp.getDefaultFocusedJTextFieldBorder());
            lbl.setFont(vp.getDefaultJTextFieldFont());
        }

		// An error tint wins over a warning; only opacity and background change, keeping the
		// selection colours otherwise.
		if(errored){
			lbl.setOpaque(true);
			lbl.setBackground(vp.getDefaultErrorJTextFieldBackground());
		} else if(warning){
			lbl.setOpaque(true);
			lbl.setBackground(vp.getDefaultWarningJTextFieldBackground());
		}
    }


}
