package so.hte.client;

import java.io.Serializable;

/**
 * Options of the table tree view.
 */
public class TableTreeViewOptions implements Serializable{

    private static final long serialVersionUID = -4510757468554989481L;
    public static final int DEFAULT_VIEW = 3;
    private int iView  = DEFAULT_VIEW;
    private int[] columnChoosed;
    private int iHoursInterval;

    public TableTreeViewOptions(){
    }

    public void setSnapshotView(){
        this.iView = 1;
    }
    public void setRealtimeView(){
        this.iView = 3;
    }
    public void setColumnView(){
        this.iView = 4;
    }
    public void setTimeintervalView(){
        this.iView = 2;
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
