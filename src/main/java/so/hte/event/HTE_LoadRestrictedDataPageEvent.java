package so.hte.event;

import so.hte.AbstractRestriction;
import so.kernel.core.DataSet;
import so.kernel.core.events.ServerEvent;

/**
 * Asks the server for the rows of a restriction. The server answers with this event, its data
 * set holding a Data "wildCard": the token under which the rows are then streamed.
 */
public class HTE_LoadRestrictedDataPageEvent extends ServerEvent {

    private static final long serialVersionUID = 1L;

    private final AbstractRestriction restriction;
    private DataSet dataSet = new DataSet();

    public HTE_LoadRestrictedDataPageEvent(AbstractRestriction restriction) {
        super(1280);
        this.restriction = restriction;
    }

    public AbstractRestriction getRestriction() {
        return restriction;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    /** Releases the data the event carries. */
    public void cleanPage() {
        dataSet = new DataSet();
    }
}
