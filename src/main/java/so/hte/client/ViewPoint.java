package so.hte.client;

import so.kernel.client.VisualForm;

/**
 * This class defines a client viewpoint as a visual form
 */
public class ViewPoint extends VisualForm {
	private static final long serialVersionUID = 273611002639236667L;

	public ViewPoint( String name ) {
		super(name);
	}

	/**
	 * Does nothing; no pages are created here.
	 */
	protected void initializePages() {
	}

	public boolean isVisualPageAlwaysVisible() {
		return false;
	}

	/**
	 * Force the command to the selected visual page
	 *
	 * @param row the row
	 * @param column the column 
	 * @param edit true if the cell is to be edited
	 */
	public void jumpToCell(int row, int column, boolean edit) {
		// Does nothing when no page is selected. The selected page must be an HTE_VisualPage, or
		// the cast fails.
		HTE_VisualPage vp = (HTE_VisualPage) getSelectedPage();
		if (vp != null) {
			vp.jumpToCell(row, column, edit);
		}
	}
}
