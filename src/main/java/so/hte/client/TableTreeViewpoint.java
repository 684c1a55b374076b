package so.hte.client;

/**
 * View point for the table tree view panel (VP_TableTreeView).
 */
public class TableTreeViewpoint extends ViewPoint {

    private static final long serialVersionUID = 5267291247661406728L;

    public TableTreeViewpoint () {
        super ("TableTree viewpoint");
    }//ctor

    @Override
    protected void initializePages () {
        // This viewpoint has a single page.
        addPage (new VP_TableTreeView ());
    }//initializePages
    /**
     * With one page, the tabs need not stay visible.
     */
    public boolean isTabbedPaneAlwaysVisible () {return false;}
}//class
