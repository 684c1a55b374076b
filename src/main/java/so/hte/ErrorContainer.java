/*
 * Stores error and warning messages for the cells of one page, keyed by the row object itself and
 * a column index. D_HTE's verification clears the container and refills it, and the page drops a
 * row's entries when that row is deleted. Callers query by row object or by page index, and an
 * index is resolved through the page at query time. Every access to the maps is synchronized on
 * the container, and reads return copies.
 */
package so.hte;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The errors and warnings of the cells of a page, keyed by row (identity) and
 * document column (0..n-1 data, n start time, n+1 end time).
 */
public class ErrorContainer {

    private final RestrictedDataPage page;
    /**
     * These are identity maps because TableRow.equals compares values and times. Two equal rows
     * keep separate messages, and editing a row does not lose its entry.
     */
    private final Map<TableRow, Map<Integer, List<String>>> errors = new IdentityHashMap<TableRow, Map<Integer, List<String>>>();
    private final Map<TableRow, Map<Integer, List<String>>> warnings = new IdentityHashMap<TableRow, Map<Integer, List<String>>>();

    ErrorContainer(RestrictedDataPage page) {
        this.page = page;
    }

    synchronized void clear() {
        errors.clear();
        warnings.clear();
    }

    synchronized void remove(TableRow row) {
        errors.remove(row);
        warnings.remove(row);
    }

    synchronized void addError(TableRow row, int col, String message) {
        add(errors, row, col, message);
    }

    synchronized void addWarning(TableRow row, int col, String message) {
        add(warnings, row, col, message);
    }

    private static void add(Map<TableRow, Map<Integer, List<String>>> map, TableRow row, int col, String message) {
        Map<Integer, List<String>> cols = map.get(row);
        if (cols == null) {
            cols = new HashMap<Integer, List<String>>();
            map.put(row, cols);
        }
        List<String> list = cols.get(col);
        if (list == null) {
            list = new ArrayList<String>();
            cols.put(col, list);
        }
        // A message is kept once per cell, so the same warning raised by several overlaps adds
        // nothing.
        if (!list.contains(message)) {
            list.add(message);
        }
    }

    private synchronized List<String> get(Map<TableRow, Map<Integer, List<String>>> map, TableRow row, int col) {
        Map<Integer, List<String>> cols = row == null ? null : map.get(row);
        List<String> list = cols == null ? null : cols.get(col);
        // The copy is unaffected by later changes, and a null row or an unknown cell gives an
        // empty list.
        return list == null ? Collections.<String>emptyList() : new ArrayList<String>(list);
    }

    /** True when any cell of the page has an error. */
    public synchronized boolean hasError() {
        return !errors.isEmpty();
    }

    public boolean hasError(TableRow row, int col) {
        return !get(errors, row, col).isEmpty();
    }

    public boolean hasWarning(TableRow row, int col) {
        return !get(warnings, row, col).isEmpty();
    }

    public Iterator<String> getErrors(TableRow row, int col) {
        return get(errors, row, col).iterator();
    }

    public Iterator<String> getWarning(TableRow row, int col) {
        return get(warnings, row, col).iterator();
    }

    public boolean hasError(int row, int col) {
        // An index out of range resolves to a null row, which yields no error.
        return hasError(page.rowAt(row), col);
    }

    public boolean hasWarning(int row, int col) {
        return hasWarning(page.rowAt(row), col);
    }

    public Iterator<String> getErrors(int row, int col) {
        return getErrors(page.rowAt(row), col);
    }

    public Iterator<String> getWarning(int row, int col) {
        return getWarning(page.rowAt(row), col);
    }
}
