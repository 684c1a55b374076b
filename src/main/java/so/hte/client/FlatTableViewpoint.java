package so.hte.client;

/**
 * View point for the flat table view panel (VP_FlatView).
 */
public class FlatTableViewpoint extends ViewPoint {

    private static final long serialVersionUID = -6119623517744010523L;

    public FlatTableViewpoint () {
        super ("Table viewpoint");
    }//ctor

    @Override
    protected void initializePages () {
        addPage (new VP_FlatView ());
    }//initializePages
    public boolean isTabbedPaneAlwaysVisible () {return false;}
}//class
