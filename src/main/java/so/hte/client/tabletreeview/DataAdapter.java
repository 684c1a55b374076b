/*
 * Picks the view implementation from the viewpoint code in the view options, and exposes the
 * view's grouped data and its root. The constructor builds the view first, because the history
 * object wraps that view's root.
 */
package so.hte.client.tabletreeview;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.client.VD_HTE;

/**
 * <P>Класс-адаптер данных. В зависимости от выбранного view создает агрегированные 
 * данные для различных моделей.</P>
 * 
 */
public class DataAdapter {
    /**
     * Viewpoint codes matched in createView. Any other value makes the constructor throw
     * IllegalArgumentException.
     */
    public static final int SNAPSHOT_VIEW = 1;
    public static final int TIME_INTERVAL_VIEW = 2;
    public static final int REAL_TIME_VIEW = 3;
    public static final int COLUMN_DATA_VIEW = 4;
    
    private TableTreeDataHistory tableTreeDataHistory;
    private AbstractView view;
    
    
    public DataAdapter(RestrictedDataPage page, VD_HTE vd) {
        int iViewpoint = vd.getViewOptions().getView();
        createView(iViewpoint, page, vd);
        
        HistorizedNode root = view.getRoot();
        tableTreeDataHistory = new TableTreeDataHistory(root);
    }
    
    
    public TableTreeDataHistory getTableTreeData() {
        return tableTreeDataHistory;
    }
    
    
    public Map<TableRow, List<TableRow>> getViewpointData() {
        // A fresh LinkedHashMap on each call keeps the group order in which sort inserts entries,
        // e.g. ascending keys for the column view.
        Map<TableRow, List<TableRow>> map = new LinkedHashMap<TableRow, List<TableRow>>();
        view.sort(map);
        return map;
    }
    
    
    public AbstractView getView() {
        return view;
    }
    
    
    private void createView(int iViewpoint, RestrictedDataPage page, VD_HTE vd) {
        switch (iViewpoint) {
            case(SNAPSHOT_VIEW):
                view = new SnapshotView(page, vd);
                break;
            case(TIME_INTERVAL_VIEW):
                view = new TimeIntervalView(page, vd);
                break;
            case(REAL_TIME_VIEW):
                view = new RealTimeView(page, vd);
                break;
            case(COLUMN_DATA_VIEW):
                view = new ColumnView(page, vd);
                break;
            default:
                throw new IllegalArgumentException(
                        "iViewpoint value is no correct");
        }
    }
}
