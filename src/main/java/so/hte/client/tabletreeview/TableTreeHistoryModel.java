/*
 * Tree-table model that ties a tree view's edits to the rows of a restricted data page through an
 * AbstractView. A cell edit stores the value, asks the document to verify that cell, and, when a
 * key column really changed and carries no error or warning, rebuilds the whole tree from the
 * view's sort output and later reselects the edited row on the event dispatch thread. Deleting a
 * node removes its row from the page and rebuilds the tree the same way. Every node passed in is
 * cast to HistorizedNode, so the tree must hold only that type.
 */
package so.hte.client.tabletreeview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;
import javax.swing.tree.TreePath;

import so.hte.D_HTE;
import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.client.VD_HTE;
import so.hte.client.VP_TableTreeView;
import so.kernel.client.PleaseWait;
import so.swing.tabletree.KTableTree;
import so.swing.tabletree.Node;
import so.swing.tabletree.TableTreeDataAbstract;
import so.swing.tabletree.TableTreeSorterModel;

public class TableTreeHistoryModel extends TableTreeSorterModel {

	/**
	 * Supplies the KTableTree, the error container, the document and the editable flag.
	 */
	private VP_TableTreeView visualPage;
	/**
	 * Supplies the sort into parent-to-children maps, the key-column test, the view-to-page column
	 * mapping and the page itself.
	 */
	private AbstractView view;
	
	public TableTreeHistoryModel(TableTreeDataAbstract tableTreeData,
			String[] columnNames, Class<?>[] columnClasses, VP_TableTreeView visualPage, AbstractView view) {
		super(tableTreeData, columnNames, columnClasses, new boolean[3]);
		this.visualPage = visualPage;
		this.view = view;
	}


	public void setValueAt(Object value, Node node, int iColumn) {
		// The old value must be read before super.setValueAt so hasChanges can compare it with
		// what the row holds after the write.
		Object oldValue = getOldValue(node,iColumn);
		super.setValueAt(value, node, iColumn);
		fireRowVerify(node, iColumn);
		// A rebuild happens only for a key column whose cell has neither error nor warning and
		// whose value differs, so editing null to null or a value to an equal one keeps the tree
		// as it is.
		if (view.isKeyColumn(iColumn) && !hasError(node,iColumn) && hasChanges(node,iColumn,oldValue)){
			try{
				// The finally block pairs leaveSection with this call, so the wait section closes
				// even if sorting or rebuilding throws.
				PleaseWait.enterSection();
				// A LinkedHashMap keeps the order in which the view puts parents, so the rebuilt
				// tree shows them in sort order.
				Map<TableRow,List<TableRow>> map = new LinkedHashMap<TableRow,List<TableRow>>();
				view.sort(map);
				super.clearNodes();
				super.addPackNodesInDispathThread(map);
				map.clear();
				// The rebuild replaces the nodes, so the selection is found again by the row
				// rather than by the old node.
				final TableRow tRow = ((HistorizedNode)node).getTableRow();
				// Runs after events already queued on the dispatch thread; if the rebuilt tree
				// shows no rows, getNextMatch throws because start row 0 is not below a row count
				// of 0.
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						TreePath treePath = getNextMatch(tRow, 0, Position.Bias.Forward);
						setSelected(treePath);
					}
				});
				
			}finally{
				PleaseWait.leaveSection();
			}
		}
	}

	/**
	 * The node is removed from the tree and its row from the page, then the tree is rebuilt from
	 * the view's sort of the remaining rows.
	 */
	public void deleteNode(Node node) {
		try{
			PleaseWait.enterSection();
			super.removeNode(node);
			HistorizedNode n = (HistorizedNode)node;
			TableRow tableRow = n.getTableRow();
			RestrictedDataPage page = view.getPage();
			page.deleteRow(tableRow);
			Map<TableRow,List<TableRow>> map = new LinkedHashMap<TableRow,List<TableRow>>();
			view.sort(map);
			super.clearNodes();
			super.addPackNodesInDispathThread(map);
			map.clear();
		}finally{
			PleaseWait.leaveSection();
		}
	}

	public boolean isCellEditable(Node node, int iColumnIndex) {
		// The root and level-one nodes with children are grouping rows and never editable; all
		// other nodes follow the visual page's flag.
		if (node.isRoot() || (node.getLevel() == 1 && !node.isLeaf())) return false;
		return visualPage.isEditable();
	}

	public void insertNewRow() {
		// No sort runs here: the new row becomes the last child of the last top-level node, or of
		// the root when the tree is empty.
		TableRow emptyRow = view.insertNewRow();
		Node root = (Node)super.getRoot();
		Node lastChild = null;
		if (root.getChildCount() > 0) {
			lastChild = (Node)root.getChildAt(root.getChildCount()-1);
		}else{
			lastChild = root;
		}
		super.addChildNode(lastChild, emptyRow);
	}
	
	//Metodi di Utilità  -----------------------------------------------------------------------------------------
	
	private boolean hasError(Node node, int iColumn) {
		// Warnings count as errors here, so either one blocks the rebuild in setValueAt.
		boolean hasError = false;
		HistorizedNode hNode = (HistorizedNode)node;
		int iDataPageColumn = view.getRealColumnIndex(iColumn);
		if (hNode != null){
			TableRow tableRow = hNode.getTableRow();
			if (tableRow != null){
				boolean errored = visualPage.getRestrictedPage().getErrorContainer().hasError(tableRow,iDataPageColumn);
				boolean warning = visualPage.getRestrictedPage().getErrorContainer().hasWarning(tableRow,iDataPageColumn);
				hasError = errored || warning;
			}
		}
		return hasError;
	}
	
	private Object getOldValue(Node node, int iColumn){
		// Unlike hasError, there is no null check, so the node and its row must be present.
		HistorizedNode hNode = (HistorizedNode)node;
		int iDataPageColumn = view.getRealColumnIndex(iColumn);
		return hNode.getTableRow().getIntegralValueAt(iDataPageColumn);
	}
	
	private boolean hasChanges(Node node, int iColumn, Object oldValue) {
		HistorizedNode hNode = (HistorizedNode)node;
		int iDataPageColumn = view.getRealColumnIndex(iColumn);
		TableRow tableRow = hNode.getTableRow();
		Object newValue = tableRow.getIntegralValueAt(iDataPageColumn);
		// A null new value counts as a change only when the old one was not null.
		if (newValue == null) return oldValue != null;
		return !newValue.equals(oldValue);
	}
	
	private void fireRowVerify(Node node, int iColumn) {
		HistorizedNode hNode = (HistorizedNode)node;
		int iDataPageColumn = view.getRealColumnIndex(iColumn);
		if (hNode != null){
			TableRow tableRow = hNode.getTableRow();
			if (tableRow != null){
				RestrictedDataPage page = view.getPage();
				// The row's position in the page plus the mapped page column identify the cell the
				// document verifies; setValueAt calls this before its hasError check.
				int iRow = page.findRow(tableRow);
				VD_HTE vd_hte = (VD_HTE)visualPage.getVisualDocument();
				D_HTE document = vd_hte.get_D_HTE();
				document.fireCellVerify(iRow, iDataPageColumn);
			}
		}
	}

	private void setSelected(TreePath treepath) {
		KTableTree tableTree = visualPage.getKTableTree();
		tableTree.setSelected(treepath);
	}
	
	/**
	 * Walks visible rows from iStartingRow, one step per row in the bias direction, wrapping at
	 * the ends and expanding each non-leaf to reveal its children; it returns the first leaf whose
	 * row equals tableRow after collapsing the paths it expanded, or null after one full cycle.
	 */
	public TreePath getNextMatch(TableRow tableRow, int iStartingRow, Position.Bias bias){
		KTableTree tableTree = visualPage.getKTableTree();
		JTree tree = tableTree.getTree();
		int iMaxRow = tree.getRowCount();
		if (tableRow == null) throw new IllegalArgumentException();
	    if (iStartingRow < 0 || iStartingRow >= iMaxRow) throw new IllegalArgumentException();
	    int iIncrement = bias == Position.Bias.Forward ? 1 : -1;
	    int iRow = iStartingRow;
	    List<TreePath> paths = new ArrayList<TreePath>();
	    do {
	    	TreePath path = tree.getPathForRow(iRow);
	    	HistorizedNode node = (HistorizedNode)path.getLastPathComponent();
	    	if (!node.isLeaf()){
	    		paths.add(path);
	    		tree.expandPath(path);
	    		//La dimensione potrebbe essere cambiata
	    		iMaxRow = tree.getRowCount();
	    	}
	    	TableRow tRow = node.getTableRow();
	    	if (tableRow.equals(tRow) && node.isLeaf()){
	    		//Chiusura dei path aperti
	    		Iterator<TreePath> itr = paths.iterator();
	    		while(itr.hasNext()){
	    			tree.collapsePath(itr.next());
	    		}
	    		return path;
	    	}
	    	// Adding iMaxRow keeps the index non-negative: with 5 rows, a backward step from row 0
	    	// gives (0 - 1 + 5) % 5 = 4.
	    	iRow = (iRow + iIncrement + iMaxRow) % iMaxRow;
	    } while (iRow != iStartingRow);
	    return null;
	}
	
}
