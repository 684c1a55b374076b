package so.hte;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import so.i18n.IntlObj;
import so.kernel.core.Binder;
import so.kernel.core.Data;

/**
 * The HTE document: its data columns, the data restrictions it offers and the restricted
 * page currently loaded. The page is also the content of {@link #getPageDataSet()}, whose
 * DATA_CHANGED / DATA_VERIFY events keep the views in step.
 */
public class D_HTE extends Binder {

    private final String[] columnIds;
    private final List<DataRestriction> dataRestrictions = new ArrayList<DataRestriction>();
    private final Data pageDataSet = new Data("pageDataSet");
    private volatile RestrictedDataPage page = new RestrictedDataPage();

    /** @param columnIds the ids of the data columns, in column order */
    protected D_HTE(String[] columnIds) {
        this.columnIds = columnIds.clone();
        pageDataSet.tryToSetContent(page);
    }

    /** The number of data columns (without start and end time). */
    public int getColumnCount() {
        return columnIds.length;
    }

    /** The index of the column with that id, -1 when unknown. */
    public int getColumnIndex(String id) {
        for (int i = 0; i < columnIds.length; i++) {
            if (columnIds[i].equals(id)) {
                return i;
            }
        }
        return -1;
    }

    protected void addDataRestriction(DataRestriction r) {
        dataRestrictions.add(r);
    }

    public List<DataRestriction> getDataRestrictions() {
        return Collections.unmodifiableList(dataRestrictions);
    }

    public RestrictedDataPage getRestrictedPage() {
        return page;
    }

    /** Makes p the current page: DATA_CHANGED (when new), then DATA_VERIFY on the page data set. */
    public void setRestrictedPage(RestrictedDataPage p) {
        page = p == null ? new RestrictedDataPage() : p;
        pageDataSet.tryToSetContent(page);
        pageDataSet.verify();
    }

    public Data getPageDataSet() {
        return pageDataSet;
    }

    /** Verifies the whole page before it is sent. */
    public void fireFinalVerify() {
        recomputeErrors();
    }

    /** Verifies after a row was left. */
    public void fireRowVerify(int row) {
        recomputeErrors();
    }

    /** Verifies after a cell was left. */
    public void fireCellVerify(int row, int column) {
        recomputeErrors();
    }

    /**
     * Recomputes the error container of the page: a row needs a start time, its end must not
     * lie before its start, and rows holding equal data values should not overlap in time.
     */
    private void recomputeErrors() {
        RestrictedDataPage p = getRestrictedPage();
        ErrorContainer ec = p.getErrorContainer();
        int n = getColumnCount();
        Map<List<Object>, List<TableRow>> groups = new HashMap<List<Object>, List<TableRow>>();
        ec.clear();
        for (TableRow r : p.rows()) {
            if (r.getStartTime() == null) {
                ec.addError(r, n, lng("No start time set."));
            } else if (r.getEndTime() != null && r.getEndTime().before(r.getStartTime())) {
                ec.addError(r, n + 1, lng("The end time lies before the start time."));
            } else {
                List<Object> key = r.valueList();
                List<TableRow> g = groups.get(key);
                if (g == null) {
                    g = new ArrayList<TableRow>();
                    groups.put(key, g);
                }
                g.add(r);
            }
        }
        String w = lng("This time interval coincides with another one.");
        for (List<TableRow> g : groups.values()) {
            for (int i = 0; i < g.size(); i++) {
                for (int j = i + 1; j < g.size(); j++) {
                    if (g.get(i).overlaps(g.get(j))) {
                        for (TableRow r : new TableRow[] {g.get(i), g.get(j)}) {
                            ec.addWarning(r, n, w);
                            ec.addWarning(r, n + 1, w);
                        }
                    }
                }
            }
        }
    }

    private static String lng(String key) {
        return IntlObj.createMessage("hte", key);
    }
}
