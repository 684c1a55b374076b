/*
 * Renders the tree column's cells with column 0's facet. When that facet is a
 * VisualFacetHTCellEditor, its editor supplies the view component; otherwise a new JLabel shows
 * the node's column-0 value, formatted by a LabelFormatterFacet if there is one, with a folder or
 * leaf icon by node state. The foreground, orientation and font follow, and for nodes with a table
 * row the selection, error and warning colours from the visual page and error container.
 */
package so.hte.client.tabletreeview;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import so.hte.TableRow;
import so.hte.client.VP_TableTreeView;
import so.hte.client.VisualFacetHTCellEditor;
import so.kernel.client.KVisualPage;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.LabelFormatterFacet;
import so.swing.IconResourcer;
import so.swing.KPopupBox;

public class TreeCellRendererImpl extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = -4931096242765180206L;

	private ImageIcon closedIcon = null;
	private ImageIcon openedIcon = null;
	private ImageIcon leafIcon = null;
	
	private VP_TableTreeView vp;
	private AbstractView view;
	private FacetsAndFields facetsAndFields;
	
	public TreeCellRendererImpl(VP_TableTreeView vp, AbstractView view, FacetsAndFields facetsAndFields) {
		super();
		closedIcon = IconResourcer.getIcon("img/Icon_Folder.gif");
		// Both folder states use the same image, so expanded and collapsed parents look alike.
		openedIcon = IconResourcer.getIcon("img/Icon_Folder.gif");
		leafIcon = IconResourcer.getIcon("img/TreeLeaf.gif");
		this.vp = vp;
		this.view = view;
		this.facetsAndFields = facetsAndFields;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		JComponent comp;
		Object val = null;
		HistorizedNode hNode = (HistorizedNode) value;
		if (hNode != null){
			val = hNode.getValueAt(0);
		}
		VisualFacet<?> facet = facetsAndFields.getFacetForColumn(0);
		if (facet instanceof VisualFacetHTCellEditor){
			VisualFacetHTCellEditor e = (VisualFacetHTCellEditor)facet;
			// The editor gets the node itself, not its column-0 value.
			comp = e.getEditor().getTableCellView(value);
		}else{
			// A new JLabel is made each time, so this renderer's own label is not what gets
			// painted.
			JLabel label = new JLabel();
			comp = label;
			
			if (facet instanceof LabelFormatterFacet){
				//Il valore passato dovrebbe corrispondere al valore della cella della riga cliccata
				((LabelFormatterFacet)facet).formatLabel(label, val);
			} else { 	
				label.setText(getValueAsText(val));
			}
			
			label.setOpaque(false);
			
			// The leaf, expanded and collapsed states pick the icon.
			if(leaf) {
				label.setIcon(leafIcon);
			} else if(expanded) {
				label.setIcon(openedIcon);
			} else {
				label.setIcon(closedIcon);
			}
		}
		
		// These colours hold only for nodes without a row; setLabelPreferences below replaces them
		// when a row is present.
		if(sel) {
			comp.setForeground(getTextSelectionColor());
		} else {
			comp.setForeground(getTextNonSelectionColor());
		}
		
		// The orientation comes from the default locale and is applied to the tree as well on
		// every render.
		comp.setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
		tree.setComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
		
		comp.setFont(KVisualPage.defaultFont);
		
		// Nodes without a table row keep the plain styling set above.
		if (hNode != null){
			TableRow tableRow = hNode.getTableRow();
			if (tableRow != null){
				// View column 0 is mapped to its page column before the error container is
				// checked.
				int iColumn = view.getRealColumnIndex(0);
				boolean errored = vp.getRestrictedPage().getErrorContainer().hasError(tableRow,iColumn);
				boolean warning = vp.getRestrictedPage().getErrorContainer().hasWarning(tableRow,iColumn);
				setLabelPreferences(comp,sel,errored,warning);
			}
		}
		
		return comp;
	}

	/**
	 * Converts the value to a string.
	 * @param value the value to be converted.
	 * @return the string value.
	 */
	private String getValueAsText(Object value){
		// A null value shows as an empty string.
		if (value != null){
			return value.toString();
		}
		return "";
	}
		

	private void setLabelPreferences(JComponent lbl, boolean isSelected, boolean errored, boolean warning){
		// Same styling as the editor's: a KPopupBox's inner editor is styled first, and an error
		// wins over a warning.
		if (lbl instanceof KPopupBox){
			KPopupBox l = (KPopupBox)lbl;
			setLabelPreferences((JComponent)l.getEditor().getEditorComponent(), isSelected, errored, warning);
		}
		if(!isSelected){
			lbl.setOpaque(false);
			lbl.setForeground(vp.getDefaultJTextFieldForeground());
			lbl.setBackground(vp.getDefaultJTextFieldBackground());
			lbl.setBorder(vp.getDefaultJTextFieldBorder());
			lbl.setFont(vp.getDefaultJTextFieldFont());
		}else{
			lbl.setOpaque(true);
			lbl.setForeground(vp.getDefaultFocusedJTextFieldForeground());
			lbl.setBackground(vp.getDefaultFocusedJTextFieldBackground());
			lbl.setBorder(vp.getDefaultFocusedJTextFieldBorder());
			lbl.setFont(vp.getDefaultJTextFieldFont());
		}
		if(errored){
			lbl.setOpaque(true);
			lbl.setBackground(vp.getDefaultErrorJTextFieldBackground());	
		}else if (warning){
			lbl.setOpaque(true);
			lbl.setBackground(vp.getDefaultWarningJTextFieldBackground());
		}
	}
		
}
