/*
 * A serializable holder for the table tree view settings: the active DataAdapter view mode, the
 * chosen column indexes and an hour interval. The four mode setters each overwrite the one iView
 * field, so only the last call counts, and a new object starts in real-time view.
 */
package so.hte.client;

import java.io.Serializable;

import so.hte.client.tabletreeview.DataAdapter;

/**
 * Options of the table tree view.
 */
public class TableTreeViewOptions implements Serializable{

    private static final long serialVersionUID = -4510757468554989481L;
    public static final int DEFAULT_VIEW = DataAdapter.REAL_TIME_VIEW;
    private int iView  = DEFAULT_VIEW;
    /**
     * Kept by reference as given; null until set.
     */
    private int[] columnChoosed;
    /**
     * Zero until set; TimeIntervalViewDialog treats zero or less as no stored choice.
     */
    private int iHoursInterval;

    public TableTreeViewOptions(){
    }

    public void setSnapshotView(){
        this.iView = DataAdapter.SNAPSHOT_VIEW;
    }
    public void setRealtimeView(){
        this.iView = DataAdapter.REAL_TIME_VIEW;
    }
    public void setColumnView(){
        this.iView = DataAdapter.COLUMN_DATA_VIEW;
    }
    public void setTimeintervalView(){
        this.iView = DataAdapter.TIME_INTERVAL_VIEW;
    }
    public int getView (){
        return this.iView;
    }
    public void setColumnChoosed(int[] columns){
        columnChoosed = columns;
    }
    public int[] getColumnChoosed(){
        return this.columnChoosed;
    }

    public void setHourIntervalChoosed(int iHours){
        iHoursInterval = iHours;
    }
    public int getHourIntervalChoosed(){
        return iHoursInterval;
    }

}
