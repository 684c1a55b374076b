/*
 * Cell editor for the tree column that hosts column 0's visual facet inside a panel pushed right
 * past the row's indent and node icon. When editing starts, it loads the value into the facet's
 * data, initialises the facet's GUI, colours it from the page's error container and places it in
 * the panel. isCellEditable passes plain single clicks on to the JTree so nodes can still expand
 * and collapse, and starts editing only on a double click or a null event. getCellEditorValue
 * reflectively runs the facet's updateData and then returns the data's content.
 */
package so.hte.client.tabletreeview;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import so.hte.TableRow;
import so.hte.client.VP_TableTreeView;
import so.kernel.core.Data;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.swing.KPopupBox;
import so.swing.tabletree.KTableTree;
import so.swing.tabletree.TableTreeModel;

public class TreeCellEditorImpl extends DefaultCellEditor {
	
	private KTableTree tableTree;
	private AbstractVisualFacet<?> facet;
	private Data data;
	private VP_TableTreeView vp;
	private AbstractView view;
	
	public TreeCellEditorImpl(KTableTree tableTree, VP_TableTreeView vp, AbstractView view, FacetsAndFields facetsAndFields) {
		// DefaultCellEditor needs a component to build its delegate; replacing editorComponent
		// afterwards makes super.getTableCellEditorComponent return the container instead of the
		// text field.
		super(new JTextField());
		editorComponent = new TableTreeContainer();
		this.tableTree = tableTree;
		// Only column 0's facet is used, so this editor fits the tree column alone.
		this.facet = (AbstractVisualFacet<?>)facetsAndFields.getFacetForColumn(0);
		this.data = facet.getData();
		this.vp = vp;
		this.view = view;
	}
	
	public Component getTableCellEditorComponent(JTable table, Object value,
			 boolean isSelected,
			 int row, int column) {
		Component comp = super.getTableCellEditorComponent(table, value,
	           isSelected, row,
	           column);
		JTree tree = tableTree.getTree();
		Rectangle bounds = tree.getRowBounds(row);
		// The offset starts at the row's indent and, with a DefaultTreeCellRenderer, adds the icon
		// width and gap: x 40, icon 16, gap 4 gives 60.
		int iOffset = bounds.x;
		TreeCellRenderer treeRender = tree.getCellRenderer();
		// Stays null when the renderer is not a DefaultTreeCellRenderer, and then the error and
		// warning colours are skipped.
		Object node = null;
		if(treeRender instanceof DefaultTreeCellRenderer) {
			DefaultTreeCellRenderer defRender = (DefaultTreeCellRenderer)treeRender;
			node = tree.getPathForRow(row).getLastPathComponent();
			Icon icon = null;
			if(tree.getModel().isLeaf(node)) {
				icon = defRender.getLeafIcon();
			} else if(tree.isExpanded(row)) {
			    icon = defRender.getOpenIcon();
			} else {
				icon = defRender.getClosedIcon();
			}
			if(icon != null) {
				iOffset += defRender.getIconTextGap() + icon.getIconWidth();
			}
		}
		
		data.tryToSetContent(value);
		// A combo box also gets the value selected directly.
		if (facet.getComponent() instanceof JComboBox){
			((JComboBox)facet.getComponent()).setSelectedItem(value);
		}
		
		facet.dataGUIInit();
		
		JComponent cmp = (JComponent)facet.getComponent();
		
		boolean errored = false;
		boolean warning = false;
		if (node != null && node instanceof HistorizedNode){
			HistorizedNode hNode = (HistorizedNode)node;
			TableRow tableRow = hNode.getTableRow();
			if (tableRow != null){
				int iColumn = view.getRealColumnIndex(column);
				errored = vp.getRestrictedPage().getErrorContainer().hasError(tableRow,iColumn);
				warning = vp.getRestrictedPage().getErrorContainer().hasWarning(tableRow,iColumn);
			}
		}
		// The editor always takes the selected styling; an error or warning background then
		// overrides it.
		setLabelPreferences(cmp, true, errored , warning);
		
		((TableTreeContainer) comp).offset = iOffset;
		((TableTreeContainer) comp).add(cmp, BorderLayout.CENTER);
		
		return comp;
	}
	
	public boolean isCellEditable(EventObject e) {
		// Plain or button-one clicks are re-sent to the tree with x made relative to the tree
		// column: a click at 230 over a column starting at 200 reaches the tree at 30.
		if (e instanceof MouseEvent) {
			MouseEvent me = (MouseEvent)e;
			if(me.getModifiers() == 0 || me.getModifiers()
			== InputEvent.BUTTON1_MASK) {
				for(int counter = tableTree.getColumnCount() - 1; counter >= 0; counter--) {
					if (tableTree.getColumnClass(counter) ==
					TableTreeModel.class) {
						MouseEvent newME = new MouseEvent(tableTree.getTree(), me.getID(), me.getWhen(), me.getModifiers(), me.getX() - tableTree.getCellRect(0, counter, true).x, me.getY(), me.getClickCount(), me.isPopupTrigger());
						tableTree.getTree().dispatchEvent(newME);
						break;
					}
				}
			}
			// Only a double click starts editing; a single click just reaches the tree.
			if (me.getClickCount() == 2)
				return true;
			else
				return false;
		}
		else if (e == null) {
			// A null event starts editing, while key and other events do not.
			return true;
		}

		return false;
	}
	
	public Object getCellEditorValue() {
		// Pushes what the user typed into the facet's data before reading it back.
		invokeUpdateData(facet);
		Data d = facet.getData();
		return d.getContent();
	}
	
	private void invokeUpdateData(AbstractVisualFacet<?> facet) {
		//updateData non è pubblico: viene cercato nella gerarchia della facet e invocato per riflessione
		try{
				Class<?> clazz = facet.getClass();
				Method m = null;
				Class<?>[] parameterTypes = new Class<?>[] {};
				// The search goes upward from the concrete class, so the most derived updateData
				// is used; getDeclaredMethod sees only methods a class itself declares.
				while (m == null && clazz != null){
					try {
						m = clazz.getDeclaredMethod("updateData", parameterTypes);
					} catch (Throwable e) {}
					clazz = clazz.getSuperclass();
				}
				if (m != null){
					m.setAccessible(true);
					Object[] arguments = new Object[]{};
					m.invoke(facet, arguments);
				}
			}catch(Throwable e){
				// Failures are printed and swallowed, so getCellEditorValue still returns whatever
				// content the data holds.
				e.printStackTrace();
			}
	}

	
	/**
	 * The panel returned as the editor; offset is set on each edit before the facet's component is
	 * added at the centre.
	 */
	static class TableTreeContainer extends JPanel{
		
		
		private static final long serialVersionUID = 5469534241990938803L;
		public int offset;
		
		public TableTreeContainer() {
			setLayout(new BorderLayout());
		}
		
		//Evita che al ridimensionamento il componente scavalli l'offset
		public void reshape(int x, int y, int w, int h) {
			// With x 0, width 200 and offset 60, the panel moves to 60 and shrinks to 140, keeping
			// its right edge.
			int newX = Math.max(x, offset);
			super.reshape(newX, y, w - (newX - x), h);
		}
		
		//Passa il focus anche al componente contenuto
		public void requestFocus(){
			super.requestFocus();
			if (getComponent(0) != null){
				getComponent(0).requestFocus();
			}
		}
		
	}
	
	private void setLabelPreferences(JComponent lbl, boolean isSelected, boolean errored, boolean warning){
		// A KPopupBox's inner editor component gets the same styling first.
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
		// An error takes precedence over a warning; both force the component opaque.
		if(errored){
			lbl.setOpaque(true);
			lbl.setBackground(vp.getDefaultErrorJTextFieldBackground());
		}else if (warning){
			lbl.setOpaque(true);
			lbl.setBackground(vp.getDefaultWarningJTextFieldBackground());
		}
	}
	
}
