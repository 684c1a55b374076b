/*
 * Renders cells of the history table tree, using the visual facet of each model column to decide
 * the cell's look. Facets with an HT cell editor supply their own view component; otherwise the
 * default label is formatted by the facet, right-aligned for decimal-number facets and aligned to
 * the locale's leading edge otherwise. Whenever the row holds a TableRow, selection, error and
 * warning state then set the colours and the tooltip, which shows the first error or warning
 * message.
 */
package so.hte.client.tabletreeview;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import so.hte.TableRow;
import so.hte.client.VP_TableTreeView;
import so.hte.client.VisualFacetHTCellEditor;
import so.i18n.IntlObj;
import so.kernel.client.KVisualPage;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.LabelFormatterFacet;
import so.kernel.core.client.facets.VisualFacetDecimalNumberFormated;
import so.swing.KPopupBox;
import so.swing.tabletree.TableTreeModelAdapter;

public class TableCellRendererImpl extends DefaultTableCellRenderer{

	private static final long serialVersionUID = -1132436293827815986L;
	
	private VP_TableTreeView vp;
	private AbstractView 			view;
	private FacetsAndFields 		facetsAndFields;

	public TableCellRendererImpl(VP_TableTreeView vp, AbstractView view, FacetsAndFields facetsAndFields) {
		this.vp			= vp;
		this.view		= view;
		this.facetsAndFields = facetsAndFields;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
		// DefaultTableCellRenderer returns itself as a JLabel already holding the value's text, so
		// one label instance serves every cell.
		Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);	
		if(comp instanceof JLabel) {
			// The view column is converted to the model column so reordered columns still map to
			// their own facet.
			VisualFacet<?> facet = facetsAndFields.getFacetForColumn(table.convertColumnIndexToModel(column));
			if(facet instanceof VisualFacetHTCellEditor) {
	        	VisualFacetHTCellEditor e = (VisualFacetHTCellEditor) facet;
	        	comp = e.getEditor().getTableCellView(value);        	
	        } else {
				JLabel lable = (JLabel) comp;

				if(facet instanceof LabelFormatterFacet) {
					((LabelFormatterFacet) facet).formatLabel(lable, value);
	        	}
				if(facet instanceof VisualFacetDecimalNumberFormated) {
					lable.setHorizontalAlignment(JLabel.RIGHT);
				} else {
					lable.setHorizontalAlignment(JLabel.LEADING);
				}
	
				// For rows with a TableRow this opacity is overridden later by
				// setLabelPreferences.
				lable.setOpaque(false);
				lable.setFont(KVisualPage.defaultFont);
				lable.applyComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
			} 
		}
		
		TableModel model = table.getModel();
		if(model instanceof TableTreeModelAdapter) {
			TableTreeModelAdapter modelAdapter = ((TableTreeModelAdapter) model);
			HistorizedNode hNode = (HistorizedNode) modelAdapter.nodeForRow(row);
			TableRow tableRow = hNode.getTableRow();
			if(tableRow != null) {
				// The error container is keyed by TableRow and real data column, so the model
				// column is mapped once more through the view.
				int iColumn = view.getRealColumnIndex(table.convertColumnIndexToModel(column));
				boolean errored = vp.getRestrictedPage().getErrorContainer().hasError(tableRow, iColumn);
				boolean warning = vp.getRestrictedPage().getErrorContainer().hasWarning(tableRow, iColumn);
				String sToolTip = null;
				// Errors take precedence; a warning tooltip is built only when the cell has no
				// error.
				if(errored) {
					sToolTip = getErrorTooltip(tableRow, iColumn);
				} else if(warning) {
					sToolTip = getWarningTooltip(tableRow, iColumn);
				}
				setLabelPreferences((JLabel) comp, isSelected, errored, warning, sToolTip);			
			}
		}
		
		return comp;
	}
	
    private void setLabelPreferences(JComponent lbl, boolean isSelected, boolean errored, boolean warning, String sToolTip){
    	if(lbl instanceof KPopupBox) {
    		KPopupBox l = (KPopupBox) lbl;
    		setLabelPreferences((JComponent) l.getEditor().getEditorComponent(), isSelected, errored, warning, sToolTip);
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

		if(errored){
			lbl.setOpaque(true);
			lbl.setBackground(vp.getDefaultErrorJTextFieldBackground());
			if(sToolTip != null) {
				lbl.setToolTipText(sToolTip);
			}
		} else if(warning){
			lbl.setOpaque(true);
			lbl.setBackground(vp.getDefaultWarningJTextFieldBackground());
			if(sToolTip != null) {
				lbl.setToolTipText(sToolTip);
			}
		} else {
			// Cleared because the same label is reused for the next cell, which would otherwise
			// keep an earlier tooltip.
			lbl.setToolTipText(null);
		}
    }

	private String getErrorTooltip(TableRow tableRow, int iColumnIndex) {
		String tooltip = null;
		// Only the first message is shown; with no messages the tooltip stays null and
		// setLabelPreferences leaves the label's current tooltip untouched.
		Iterator<String> it = vp.getRestrictedPage().getErrorContainer().getErrors(tableRow, iColumnIndex);  
		if(it.hasNext()) {
			tooltip = it.next();
			// For a message "bad value" this yields the localized "Error: " prefix followed by the
			// message in bold red, wrapped in html so Swing renders the markup.
			tooltip = "<html><b>" + lng("Error: ") + "<font color=\"red\">" + tooltip + "</font></b> </html>";
		}
		return tooltip;
	}

	private String getWarningTooltip(TableRow tableRow, int iColumnIndex) {
		String tooltip = null;
		Iterator<String> it = vp.getRestrictedPage().getErrorContainer().getWarning(tableRow, iColumnIndex);  
		if(it.hasNext()) {
			tooltip = it.next();
			tooltip = "<html><b>" + lng("Warning: ") + "<font color=\"pink\">" + tooltip + "</font></b> </html>";
		}
		return tooltip;
	}
	
	private String lng(String property) {
		// Resolves the given text through IntlObj in the "hte" message group.
		return IntlObj.createMessage("hte", property);
	}
}
