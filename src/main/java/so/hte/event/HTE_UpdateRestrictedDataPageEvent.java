package so.hte.event;

import java.util.ArrayList;
import java.util.List;

import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.kernel.core.events.ServerEvent;

/**
 * Sends the changes of a page to the server: a snapshot, taken at construction, of the added
 * rows, the changed rows (pairs original, current) and the deleted rows (as loaded).
 */
public class HTE_UpdateRestrictedDataPageEvent extends ServerEvent {

    private static final long serialVersionUID = 1L;

    private final List<TableRow> added = new ArrayList<TableRow>();
    private final List<TableRow[]> changed = new ArrayList<TableRow[]>();
    private final List<TableRow> deleted = new ArrayList<TableRow>();

    public HTE_UpdateRestrictedDataPageEvent(RestrictedDataPage page) {
        super(1281);
        for (TableRow r : page.getAddedRows()) {
            added.add(r.replicate());
        }
        for (TableRow r : page.getChangedRows()) {
            changed.add(new TableRow[] {r.getOriginalRow(), r.replicate()});
        }
        for (TableRow r : page.getDeletedRows()) {
            deleted.add(r.getOriginalRow());
        }
    }

    public List<TableRow> getAddedRows() {
        return added;
    }

    /** Pairs {original, current}. */
    public List<TableRow[]> getChangedRows() {
        return changed;
    }

    public List<TableRow> getDeletedRows() {
        return deleted;
    }
}
