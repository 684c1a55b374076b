package so.hte;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The rows loaded for a restriction, with the edits made to them: it tracks the added,
 * changed and deleted rows until {@link #applyChanges()}. Thread-safe: the loader thread
 * adds rows while the EDT reads them.
 */
public class RestrictedDataPage {

    private final List<TableRow> rows = new ArrayList<TableRow>();
    private final Set<TableRow> added = Collections.newSetFromMap(new IdentityHashMap<TableRow, Boolean>());
    private final List<TableRow> deleted = new ArrayList<TableRow>();
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
    private final ErrorContainer errors = new ErrorContainer(this);
    /** the restriction the rows were loaded for */
    private AbstractRestriction restriction;
    private boolean fixMode;

    public synchronized TableRow get(int i) {
        return rows.get(i);
    }

    /** The row at i, or null when i is out of range. */
    synchronized TableRow rowAt(int i) {
        return i >= 0 && i < rows.size() ? rows.get(i) : null;
    }

    public synchronized int size() {
        return rows.size();
    }

    public synchronized boolean isEmpty() {
        return rows.isEmpty();
    }

    /** The number of data columns (0 while the page is empty). */
    public synchronized int columnSize() {
        return rows.isEmpty() ? 0 : rows.get(0).size();
    }

    /** A snapshot of the rows, in page order. */
    public synchronized Enumeration<TableRow> enumerate() {
        return Collections.enumeration(new ArrayList<TableRow>(rows));
    }

    synchronized List<TableRow> rows() {
        return new ArrayList<TableRow>(rows);
    }

    /** The index of the row itself, else of the first equal row, else -1. */
    public synchronized int findRow(TableRow row) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) {
                return i;
            }
        }
        return rows.indexOf(row);
    }

    /** Adds the row unless this very row is already in the page. */
    public synchronized void add(TableRow row) {
        for (TableRow r : rows) {
            if (r == row) {
                return;
            }
        }
        addWithoutCheck(row);
    }

    /** Appends the row: in fix mode as a loaded row, otherwise as an added one. */
    public synchronized void addWithoutCheck(TableRow row) {
        rows.add(row);
        if (fixMode) {
            row.fix();
        } else {
            added.add(row);
        }
    }

    /** Removes the row; a loaded row is remembered as deleted. */
    public synchronized void deleteRow(TableRow row) {
        int i = findRow(row);
        if (i < 0) {
            return;
        }
        TableRow r = rows.remove(i);
        if (!added.remove(r)) {
            deleted.add(r);
        }
        errors.remove(r);
    }

    /** True when rows were added, deleted or changed since the load or the last save. */
    public synchronized boolean isChanged() {
        return !added.isEmpty() || !deleted.isEmpty() || !getChangedRows().isEmpty();
    }

    public synchronized List<TableRow> getAddedRows() {
        List<TableRow> l = new ArrayList<TableRow>();
        for (TableRow r : rows) {
            if (added.contains(r)) {
                l.add(r);
            }
        }
        return l;
    }

    /** The loaded rows whose values or times were edited. */
    public synchronized List<TableRow> getChangedRows() {
        List<TableRow> l = new ArrayList<TableRow>();
        for (TableRow r : rows) {
            if (!added.contains(r) && r.isChanged()) {
                l.add(r);
            }
        }
        return l;
    }

    public synchronized List<TableRow> getDeletedRows() {
        return new ArrayList<TableRow>(deleted);
    }

    /** After a save: every row counts as loaded and unchanged. */
    public synchronized void applyChanges() {
        for (TableRow r : rows) {
            r.fix();
        }
        added.clear();
        deleted.clear();
    }

    /** Empties the page (before a reload) and notifies the listeners. */
    public void clean() {
        synchronized (this) {
            rows.clear();
            added.clear();
            deleted.clear();
            errors.clear();
        }
        update();
    }

    /** True when one of the given rows overlaps in time a row of the page holding equal data values. */
    public synchronized boolean hasIntersection(List<TableRow> given, D_HTE doc) {
        for (TableRow g : given) {
            for (TableRow r : rows) {
                if (r != g && r.overlaps(g) && r.valueList().equals(g.valueList())) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void setRestriction(AbstractRestriction r) {
        restriction = r;
    }

    /** In fix mode the rows added count as loaded (unchanged). */
    public synchronized void fixMode(boolean fix) {
        fixMode = fix;
    }

    public ErrorContainer getErrorContainer() {
        return errors;
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(l);
    }

    /** Notifies the listeners (on the calling thread) that the rows changed. */
    public void update() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : listeners) {
            l.stateChanged(e);
        }
    }

    /** Sets the fix mode, then notifies the listeners. */
    public void update(boolean fix) {
        fixMode(fix);
        update();
    }
}
