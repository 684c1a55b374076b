/*
 * Shows the page's restricted rows as a table tree inside an HTE visual page and routes the page's
 * editing commands to it. createScrollPanel builds the KTableTree once, with a placeholder model.
 * initializeGUI registers a rule that calls updateTableTree on each DATA_VERIFY event.
 * updateTableTree rebuilds the DataAdapter, a new TableTreeHistoryModel, the renderers, the
 * editors and the header sort listener, then loads the grouped rows. Because updateTableTree,
 * jumpToCell and setRowHeight use tableTree without a null check, createScrollPanel must run
 * before any of them.
 */
package so.hte.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.text.Position;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import so.hte.D_HTE;
import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.client.tabletreeview.AbstractView;
import so.hte.client.tabletreeview.DataAdapter;
import so.hte.client.tabletreeview.FacetsAndFields;
import so.hte.client.tabletreeview.HistorizedNode;
import so.hte.client.tabletreeview.NewCellAction;
import so.hte.client.tabletreeview.TableCellEditorImpl;
import so.hte.client.tabletreeview.TableCellRendererImpl;
import so.hte.client.tabletreeview.TableTreeDataHistory;
import so.hte.client.tabletreeview.TableTreeHistoryModel;
import so.hte.client.tabletreeview.TreeCellEditorImpl;
import so.hte.client.tabletreeview.TreeCellRendererImpl;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.PleaseWait;
import so.kernel.core.Data;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.RuleInterface;
import so.swing.IconResourcer;
import so.swing.KOptionPane;
import so.swing.tabletree.KTableTree;
import so.swing.tabletree.TableTreeModel;
import so.swing.tabletree.TableTreeModelAdapter;
import so.swing.tabletree.TableTreeSorterModel;

/**
 * A HTE Viewpoint using a Table view
 * 
 */
public class VP_TableTreeView extends HTE_VisualPage {

	private static final long serialVersionUID = -4541600356780725177L;

	private static final Color cellColor = Color.BLACK;
	/**
	 * An empty border with 5-pixel left and right insets, used below for both the normal and the
	 * focused text field borders.
	 */
	private static final Border componentBorder = BorderFactory.createEmptyBorder( 0, 5, 0, 5 );

	/**
	 * Assigned only once, in createScrollPanel, and null until then.
	 */
	private KTableTree tableTree;
	/**
	 * Replaced on every updateTableTree and null before the first refresh, which is why the
	 * tooltip code checks it.
	 */
	private DataAdapter dataAdapter;
	/**
	 * The header listener added for the current model, kept so the next refresh can remove it
	 * before adding its own.
	 */
	private MouseAdapter lastMouseAdapter = null;

	public VP_TableTreeView() {
		setSize( 200, 300 );
		this.setLayout( new BorderLayout() );
	}
		
	/**
	 * Initializes the GUI and registers the rule that refreshes the table tree
	 */
	@Override
	protected void initializeGUI() {
		super.initializeGUI();
		
		// refresh the table tree when the page data is verified
		D_HTE hte = (D_HTE) getDocument();
		Data dd = hte.getPageDataSet();
		// Every verification of the page data set rebuilds the whole model, renderers and editors,
		// not just the changed rows.
		dd.addRule(new RuleInterface() {
			public void execute(KernelEvent evt) {
				updateTableTree();
			}
		}, KernelEventConstants.DATA_VERIFY );
		
		setDefaultJTextFieldBorder(componentBorder);
		setDefaultJTextFieldColor(Color.black, Color.white, false);
		setDefaultFocusedJTextFieldBorder(componentBorder);
	} 		

	/**
	 * Force the cursor to jump at the given row and column
	 * @param row the row (0 based, 0 == first row)
	 * @param column the column (0 based, 0 == first column, does not account for excluded columns)
	 * @param edit true if the cell is to be edited, or false if standard cursor jump only.
	 */
	@Override
	public void jumpToCell(int row, int column, boolean edit) {
		RestrictedDataPage page = getRestrictedPage();
		TableRow tableRow = page.get(row);		
		TableTreeHistoryModel model = (TableTreeHistoryModel) tableTree.getTree().getModel();
		// The page index is turned into its TableRow, and the tree model is then searched forward
		// from the first row for a matching path. The visible row can differ from the page index
		// because rows are grouped under tree nodes.
		TreePath treePath = model.getNextMatch(tableRow, 0, Position.Bias.Forward);		
		tableTree.setSelected(treePath);
		
		if (edit) {
			// The path's visible tree row, which is the row index the table side uses for
			// editCellAt.
			int iRealRow = tableTree.getTree().getRowForPath(treePath);
			// Maps the real column to a table model column; a negative result means the column is
			// not in the view, so no editing starts.
			int iTableColumn = dataAdapter.getView().getTableColumnIndex(column);
			if (iTableColumn >= 0) {
				if (!tableTree.hasFocus()) {
					// Both the table tree and its inner JTree take focus before editing starts, so
					// the editor opens inside a focused component.
					tableTree.requestFocus();
					tableTree.getTree().requestFocus();
				}
				
				// convertColumnIndexToView accounts for columns the user has dragged into a new
				// order.
				tableTree.editCellAt(iRealRow, tableTree.convertColumnIndexToView(iTableColumn));
				Component editorComp = tableTree.getEditorComponent();
				if (editorComp != null) {
					editorComp.requestFocus();
				}
			}
		}
		
		// finally select the path again
		tableTree.setSelected(treePath);
	}
	
	@Override
	public void refreshRestrictedPage() {
		updateTableTree();
	}

	/**
	 * Force the cell editing to commit any pending datas.
	 */
	@Override
	public void commitEditing(){	
		// Can be called before createScrollPanel has built the table tree; nothing is committed
		// then.
		if (tableTree != null) {
			TableCellEditor editor = tableTree.getCellEditor();
			// stopCellEditing pushes the editor's value into the model; if the editor rejects the
			// value, editing stays open.
			if ( editor != null )
				editor.stopCellEditing();
		}
	}
	
	@Override
	public void newLine() {
		// On a read-only document, adding a line does nothing.
		if( !isEditable() ) {
			return;
		}
		
		commitEditing();
		final RestrictedDataPage rpage = getRestrictedPage();
		// A blank row sized to the model's column count minus two. findRow uses it to detect an
		// equal blank row already in the page, so only one empty line can exist at a time.
		final TableRow row = new TableRow( tableTree.getModel().getColumnCount() - 2);
		
		if( rpage.findRow(row) >= 0 ){
			KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Please, fill the last inserted row first") ,lng("Empty line already inserted") , JOptionPane.ERROR_MESSAGE);
			return;
		}

		TreeModel model = tableTree.getTree().getModel();
		// A row is inserted only when the tree model is a TableTreeHistoryModel; otherwise the
		// jump below still runs.
		if (model instanceof TableTreeHistoryModel) {
			TableTreeHistoryModel hModel = (TableTreeHistoryModel) model;
			hModel.insertNewRow();
		}

		// The jump is deferred to a later turn of the event-dispatch thread, after the current
		// event has finished.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// Targets the last page row and the real index of the first visible column;
				// jumpToCell maps that index back to a table column.
				jumpToCell( rpage.size() - 1, dataAdapter.getView().getRealColumnIndex( 0 ), true );
			}
		});
	}

	@Override
	public void deleteLine() {
		if( !isEditable() ) {
			return;
		}
		
		commitEditing();
		
		int iRow = tableTree.getSelectedRow();
		if( iRow >= 0 ) {
			JTree tree = tableTree.getTree();
			TreePath treePath = tree.getPathForRow(iRow);
			HistorizedNode node = (HistorizedNode) treePath.getLastPathComponent();
			// Only leaf nodes can be deleted; selecting a group node does nothing.
			if (!node.isLeaf()) return;

			int option = askConfirmationForRowDelete(node.getTableRow());
			// Any answer other than YES, including closing the dialog, keeps the row.
			if( option == JOptionPane.YES_OPTION )
			{
				TableTreeHistoryModel model = (TableTreeHistoryModel) tree.getModel();
				model.deleteNode(node);
			}
		}
	}

	@Override
	public void replicateInterval() {
	}

	@Override
	public void setRowHeight( int height )
	{
		tableTree.setRowHeight( height );
	}

	public boolean isEditable(){
		VD_HTE vd = getVD();
		// With no visual document the page counts as read-only.
		return vd == null ? false : vd.isEditable();
	}

	protected boolean isBackgroundPaneUsed()
	{
		return true;
	}
	
	public JComponent createScrollPanel() {
		// Built once; later calls return the same instance.
		if (tableTree == null) {
			// Create empty
			TableTreeModel model = createEmptyModel();

			// Override the tool tip text to show errors and warnings.
			tableTree = new KTableTree(model) {
				@Override
				public String getToolTipText(MouseEvent event) {
					Point p = event.getPoint();
					int rowIndex = rowAtPoint(p);
					int colIndex = columnAtPoint(p);
					if (dataAdapter == null) {
						return super.getToolTipText(event);
					}
					AbstractView view = dataAdapter.getView();
					// The view column is converted to a model column and then to the real data
					// column that the error container uses.
					int iRealColumn = view.getRealColumnIndex(convertColumnIndexToModel(colIndex));
					
					// show the row's errors and warnings in the first column
					if (colIndex == 0) {
						TableTreeModelAdapter modelAdapter = ((TableTreeModelAdapter) this.getModel());
						HistorizedNode hNode = (HistorizedNode) modelAdapter.nodeForRow(rowIndex);
						Iterator<String> it = getRestrictedPage().getErrorContainer().getErrors(hNode.getTableRow(), iRealColumn);
						if (it.hasNext()) {
							String tooltip = it.next();
							tooltip = "<html><b>"+lng("Error: ")+"<font color=\"red\">" + tooltip + "</font></b> </html>";
							return tooltip;
						}
						
						it = getRestrictedPage().getErrorContainer().getWarning(hNode.getTableRow(), iRealColumn);
						if (it.hasNext()) {
							String tooltip = it.next();
							tooltip = "<html><b>"+lng("Warning: ")+"<font color=\"pink\">" + tooltip + "</font></b> </html>";
							return tooltip;
						}
					}
					return super.getToolTipText(event);
				}
			};
			// A keystroke on a cell starts editing and moves focus into the editor.
			tableTree.setSurrendersFocusOnKeystroke(true);
			tableTree.setIntercellSpacing(new Dimension(1, 1));
			setBackgroundImage(IconResourcer.getIcon("img/BG_Table.gif"), true);
			setSupportRL( true );
			setHorizontalFlip( true );

			tableTree.setGridColor(cellColor);
			tableTree.setShowHorizontalLines(true);
			tableTree.setShowVerticalLines(true);
			tableTree.setRowMargin(3);
			tableTree.setOpaque(false);

			InputMap imap = tableTree.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);				
			// When focus is anywhere inside the table, Enter and Tab are bound to NewCellAction
			// instead of the default table moves.
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "_newCell");		
			imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "_newCell");

			tableTree.getActionMap().put("_newCell", new NewCellAction(this));
		}
		return tableTree;
	}
	
	/**
	 * A placeholder with a one-value root and three columns titled "Table not loaded yet", shown
	 * until the first updateTableTree.
	 */
	private TableTreeModel createEmptyModel() {
		HistorizedNode root = new HistorizedNode();
		int[] columnIndex = {0, 1, 2};
		root.setColumnIndex(columnIndex);
		root.setValue(new TableRow(1));
		
		TableTreeDataHistory tableTreeData = new TableTreeDataHistory(root);

		// Default TableModel
		String[] columnNames = {lng("Table not loaded yet"), "", ""};
		Class<?>[] classes = {Date.class, Date.class, String.class}; 
		
		TableTreeModel model = new TableTreeHistoryModel(tableTreeData, columnNames, classes, this, null); 
		
		return model;
	}

	/**
	 * Update the table tree to reflect the data
	 */
	private void updateTableTree() {		
		D_HTE doc = (D_HTE) getDocument();
		if( doc == null ) {
			return;
		}
		
		VD_HTE vd = (VD_HTE) getVisualDocument();
		RestrictedDataPage page = doc.getRestrictedPage(); 

		registerRestrictedPage(page);
		
		// A new adapter on every refresh; its view supplies column names, classes, renderers and
		// editors.
		dataAdapter = new DataAdapter(page, vd);
		AbstractView view = dataAdapter.getView();

		FacetsAndFields facetsAndFields = new FacetsAndFields();
		facetsAndFields.initFacetsAndFields(vd, view);

		// add new data
		TableTreeDataHistory emptyData = dataAdapter.getTableTreeData();
		Class<?>[] classes = view.getColumnClasses(); 
		String[] columnNames = view.getColumnNames();
		TableTreeHistoryModel model = new TableTreeHistoryModel(emptyData, columnNames, classes, this, view); 
		tableTree.setTableTreeModel(model);
		// The sort comparator depends on the data type of the first visible column.
		model.addComparator(TableTreeModel.class, getComparator());		
		
		// Without this removal, each refresh would leave one more header listener attached to a
		// replaced model.
		removeLastHeaderMouseListener();
		lastMouseAdapter = model.addMouseListenerToHeaderInTable(tableTree);
		
		// Set node renderer
		TreeCellRendererImpl nodeRenderer = new TreeCellRendererImpl(this, view, facetsAndFields);  
		tableTree.getTree().setCellRenderer(nodeRenderer);
		
		// TableColumn rendering
		int iColumnCount = tableTree.getColumnCount();
		TableColumnModel cModel = tableTree.getColumnModel();   
		TableCellRendererImpl cellRender = new TableCellRendererImpl(this, view, facetsAndFields);
		// Starts at 1 because column 0 is the tree column, which uses the TreeCellEditorImpl set
		// as the default editor below.
		for( int i = 1; i < iColumnCount; i++ ) {
			cModel.getColumn(i).setCellRenderer(cellRender);
			TableCellEditorImpl cellEditor = new TableCellEditorImpl(i, this, view, facetsAndFields);
			cModel.getColumn(i).setCellEditor(cellEditor);
		}

		// TableTree editing
		tableTree.setDefaultEditor(TableTreeModel.class, new TreeCellEditorImpl(tableTree, this, view, facetsAndFields));
								
		// Set selection color
		tableTree.setTreeSelectionBackground(getDefaultFocusedJTextFieldBackground());
		tableTree.setTreeSelectionForeground(getDefaultFocusedJTextFieldForeground());

		// The finally block makes sure the PleaseWait section is left even if loading the nodes
		// throws.
		try
		{
			PleaseWait.enterSection();
			
			// setup data
			Map<TableRow, List<TableRow>> map = dataAdapter.getViewpointData();
			model.addPackNodes(map);
		} finally {
			PleaseWait.leaveSection();
		}

		// A separate thread keeps a PleaseWait section open until the model's waitFinish returns,
		// so the event-dispatch thread is not blocked.
		new Wait(model).start();
	}
	
	/**
	 * @return the table tree
	 */
	public KTableTree getKTableTree() {
		return this.tableTree;
	}
	
	/**
	 * Convenient map to cast to VD_HTE
	 * 
	 * @return VD_HTE
	 */
	private VD_HTE getVD() {
		return  (VD_HTE) getVisualDocument();
	}
	
	/**
	 * Example: a first column of NUMERIC_TYPE gives NumberComparator and DATE_TYPE gives
	 * DateComparator. Any other type sorts as strings.
	 */
	private Comparator getComparator() {
		VD_HTE vd = getVD();
		int iRealColumn = dataAdapter.getView().getRealColumnIndex(0);
		int iColumnType = vd.getColumnTypesAt(iRealColumn);
		switch(iColumnType) {
			case VD_HTE.NUMERIC_TYPE:
				return new TableTreeSorterModel.NumberComparator();
			case VD_HTE.DATE_TYPE:
				return new TableTreeSorterModel.DateComparator();
			default:
				return new TableTreeSorterModel.StringComparator();
		}		
	}
	
	private void removeLastHeaderMouseListener() {
		// Null on the first refresh, when there is no earlier listener to remove.
		if (lastMouseAdapter != null) {
			JTableHeader header = tableTree.getTableHeader();
			header.removeMouseListener(lastMouseAdapter);
		}
	}
	
	private String lng(String property ) { 
		// Messages come from the "hte" resource set.
		return IntlObj.createMessage("hte", property );
	}
	
	
	/**
	 * Holds one model and brackets its waitFinish call with enterSection and leaveSection.
	 */
	private class Wait extends Thread {
		private TableTreeHistoryModel hModel = null;
		
		public Wait(TableTreeHistoryModel model) {
			this.hModel = model;
		}
		
		@Override
		public void run() {
			try {
				PleaseWait.enterSection();
				hModel.waitFinish();		
			} finally {
				PleaseWait.leaveSection();
			}
		}
	
	}
	
}
