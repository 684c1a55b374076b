package so.hte.client.tabletreeview;

import java.util.Date;
import java.util.List;
import java.util.Map;

import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.client.TableTreeViewOptions;
import so.hte.client.VD_HTE;
import so.swing.tabletree.TableTreeModel;

/**
 * <P>
 * Данный класс представляет собой абстрактный класс, который описывает 
 * поведение "сортировщика" данных реляционной таблицы в разрезе определенной 
 * точки зрения</P>
 * 
 */
public abstract class AbstractView {
    /**
     * Always the VD_HTE column count plus 2; every per-column array in this class has this length.
     */
    protected int iColumnSize;
    protected String[] originalColumnNames;
    protected String[] newColumnNames;
    protected Class<?>[] newColumnClasses;
    /**
     * Maps a model column to a VD_HTE column; for example columnIndex[0] is the VD_HTE column
     * shown in the tree column. createRoot fills it.
     */
    protected int[] columnIndex;
    protected int[] keyColumnIndex;
    protected RestrictedDataPage page;
    protected TableTreeViewOptions viewOptions;
    private HistorizedNode root;
    
    
    public AbstractView(RestrictedDataPage page, VD_HTE vd) {
        this.page = page;
        this.viewOptions = vd.getViewOptions();
        this.iColumnSize = vd.getColumnCount() + 2;
        this.originalColumnNames = new String[iColumnSize];
        for (int i = 0; i < iColumnSize; i++) {
            originalColumnNames[i] = vd.getColumnNameAt(i);
        }
        this.newColumnNames = new String[iColumnSize];
        this.newColumnClasses = new Class[iColumnSize];
        this.columnIndex = new int[iColumnSize];
        
        // createRoot runs before the subclass constructor body and field initializers, so it may
        // use only the fields set above. It must fill columnIndex and keyColumnIndex, which
        // setColumnNames and setColumnClasses read next.
        root = createRoot();
        setColumnNames();
        setColumnClasses(vd);
    }
    
    
    /**
     * <P>
     * Агрегирование датасета операционного слоя в соответствии с заранее опреде. 
     * точкой зрения(view)</P>
     * 
     * @param viewMap {@link Map}. заполняется данным методом. 
     * Агрегированные данные
     */
    protected abstract void sort(Map<TableRow, List<TableRow>> viewMap);
    
    
    /**
     * <P>
     * Создание корневого узла для таблицы</P>
     * 
     * @return {@link HistorizedNode}
     */
    protected abstract HistorizedNode createRoot();
    
    
    /**
     * <P>
     * Является ли столбец ключевым для построения данного view.</P>
     * 
     * @param iColumnIndex
     */
    protected boolean isKeyColumn(int iColumnIndex) {
        // keyColumnIndex holds model column indexes and stays null until createRoot assigns it.
        for (int i = 0; i < keyColumnIndex.length; i++) {
            if (keyColumnIndex[i] == iColumnIndex) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * <P>
     * Получение корневого узла для таблицы</P>
     * 
     * @return HistorizedNode, корневой узел
     */
    public HistorizedNode getRoot() {
        return root;
    }
    
    
    /**
     * <P>
     * Вернуть индекс столбца из операционного слоя 
     * (класс, под которым выступает 
     * реляционная таблица, в нашем случае {@link VD_HTE}.
     * 
     * 
     * @param iIndex, индекс столбца из класса модели
     * @return индекс, принятый для класса операционного слоя
     */
    public int getRealColumnIndex(int iIndex) {
        return columnIndex[iIndex];
    }
    
    
    /**
     * <P>
     * Напротив {@link #getRealColumnIndex}. Вернет индекс столбца класса модели
     * HT, или -1, если такого столбца нет.</P> 
     * 
     * @param int iIndex, индекс столбца из класса операционного слоя VD_HTE
     * @return int, индекс принятый для класса модели HT
     */
    public int getTableColumnIndex(int iIndex) {
        // Linear search that returns the first model column mapped to the given VD_HTE column.
        for (int i = 0; i < columnIndex.length; i++) {
            if (columnIndex[i] == iIndex) {
                return i;
            }
        }
        return -1;
    }
    
    
    /**
     * Returns the internal array, so a caller that changes it alters this view's column names.
     */
    public String[] getColumnNames() {
        return newColumnNames;
    }
    
    
    public Class<?>[] getColumnClasses() {
        return newColumnClasses;
    }
    
    
    /**
     * <P>
     * Добавление новой строки в модель</P>
     * 
     * @return TableRow добавленная строка
     */
    protected TableRow insertNewRow() {
        // columnIndex.length is the column count plus 2, so the new row has exactly the VD_HTE
        // column count: for 5 columns, 7 - 2 = 5.
        TableRow emptyRow = new TableRow(columnIndex.length - 2);
        page.addWithoutCheck(emptyRow);
        return emptyRow;
    }
    
    
    protected RestrictedDataPage getPage() {
        return page;
    }
    
    
    private void setColumnNames() {
        for (int i = 0; i < iColumnSize; i++) {
            newColumnNames[i] = originalColumnNames[getRealColumnIndex(i)];
        }
    }
    
    
    private void setColumnClasses(VD_HTE vd) {
        // Model column 0 is always the tree column, whatever the type of the VD_HTE column behind
        // it.
        newColumnClasses[0] = TableTreeModel.class;
        
        for (int i = 1; i < iColumnSize; i++) {
            Class<?> clazz = null;
            int iRealColumn = getRealColumnIndex(i);
            int iColumnType = vd.getColumnTypesAt(iRealColumn);
            
            switch (iColumnType) {
                case VD_HTE.NUMERIC_TYPE:
                    clazz = Number.class;
                    break;
                case VD_HTE.DATE_TYPE:
                    clazz = Date.class;
                    break;
                // Every type other than numeric and date, including choice and custom, is shown as
                // String.
                default:
                    clazz = String.class;
            }
            newColumnClasses[i] = clazz;
        }
    }
}
