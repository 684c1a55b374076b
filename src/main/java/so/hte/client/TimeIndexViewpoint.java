package so.hte.client;

/**
 * View point for time index panel.
 */
public class TimeIndexViewpoint extends ViewPoint {

    private static final long serialVersionUID = -4759297546218571828L;

    /**
     * Protected, so only this package and subclasses can create it.
     */
    protected TimeIndexViewpoint () {
        super ("Time index");
    }//ctor
}//class
