/*
 * Holds the one or two key values that identify a group of rows in the column view, and defines
 * both equality and ascending order for such pairs. Order is decided by the first value, read as
 * String, Date or Number. Ties are broken by the second value, whose kind is judged separately.
 * Nulls sort before non-null values. Equality follows the receiver's one-column flag: when it is
 * set, only the first values are compared.
 */
package so.hte.client.tabletreeview;

import java.util.Date;

/**
 * <P>
 * Класс, описывающий интервал значений для некоторого значения 
 * столбца таблицы с HT - привязкой.</P>
 */
public class ColumnInterval implements Comparable {
    /**
     * Never null, because the constructor rejects null, so equals and compareTo can dereference it
     * without a check.
     */
    private Object firstColumn;
    private Object secondColumn;
    /**
     * When true, the second value takes no part in equals; compareTo still looks at it.
     */
    private boolean oneColumnInterval;
    

    public ColumnInterval(
            Object firstColumn, 
            Object secondColumn, 
            boolean oneColumnInteval) {
        
        if (firstColumn == null) {
            throw new IllegalArgumentException(
                    "ColumnInterval: the first column MUST NOT BE null");
        }
        
        this.firstColumn = firstColumn;
        this.secondColumn = secondColumn;
        this.oneColumnInterval = oneColumnInteval;
    }


    public Object getFirst() {
        return firstColumn;
    }
    
    
    public Object getSecond() {
        return secondColumn;
    }
    
    
    /**
     * Данный интервал равен другому в том случае,  
     * если совпадают значения ключевых столбцов
     */
    public boolean equals(Object o) {
        if (o instanceof ColumnInterval) {
            ColumnInterval other = (ColumnInterval)o;
            
            // The receiver's flag decides here, not the other interval's flag.
            if (oneColumnInterval) {
                return firstColumn.equals(other.firstColumn);
            }
            
            // In the two-value case, two non-null seconds must both match. Two null seconds
            // compare by the first value only. Exactly one null means the intervals differ, e.g.
            // (A,1) against (A,null) gives false.
            if (   // если оба не null
                secondColumn != null 
                    && other.secondColumn != null) { 
                return
                    firstColumn.equals(other.firstColumn) 
                          && secondColumn.equals(other.secondColumn);
            } else if (  // если оба null
                    secondColumn == other.secondColumn) {
                return firstColumn.equals(other.firstColumn);
            } else {
                return false;
            }
            
        } else {
            return false;
        }
    }

    
    /**
     * <P>
     * Собственно сама "сортировка"</P>
     * 
     * <P>
     * Учет таких типов данных: String, Date, 
     * Number</P>
     * 
     * <P>
     * Интервалы строятся по возрастанию (ASC)</P>
     */
    public int compareTo(Object o) {
        if (o instanceof ColumnInterval) {
            ColumnInterval other = (ColumnInterval)o;
            
            // The kind of this first value picks the comparison. The other's first value must be
            // of the same kind, or the cast inside the helper throws ClassCastException.
            if (firstColumn instanceof String) {
                int i = compareStrings(
                        firstColumn, other.firstColumn);
                if (i == 0) {
                    i = compareSeconds(other);
                }
                return i;
                
            } else if (firstColumn instanceof Date) {
                int i = compareDates(firstColumn, other.firstColumn);
                if (i == 0) {
                    i = compareSeconds(other);
                }
                return i;
            } else if (firstColumn instanceof Number) {
                int i = compareNumbers(firstColumn, other.firstColumn);
                if (i == 0) {
                    i = compareSeconds(other);
                }
                return i;
            }
        }
        // Reached for a non-ColumnInterval argument, or for a first value that is none of the
        // three handled kinds.
        return -1;
    }
    
    
    /** the second key column may be of another kind than the first */
    private int compareSeconds(ColumnInterval other) {
        // The non-null second decides the kind. When both seconds are null, the string branch runs
        // and returns 0 because the references are equal. E.g. for (A,null) against (A,1), o is 1
        // and compareNumbers(null,1) gives -1, so the null second sorts first.
        Object o = secondColumn != null ? secondColumn : other.secondColumn;
        if (o instanceof Date) {
            return compareDates(secondColumn, other.secondColumn);
        } else if (o instanceof Number) {
            return compareNumbers(secondColumn, other.secondColumn);
        } else {
            return compareStrings(secondColumn, other.secondColumn);
        }
    }


    public int compareNumbers(Object o1, Object o2) {
        Number n1 = (Number)o1;
        Number n2 = (Number)o2;
        
        int iResult = 0;
        
        // The identity check also covers two nulls, and a single null sorts first. Values compare
        // by doubleValue, so Integer 3 and Long 3 give 0.
        if (n1 == n2) {
            iResult = 0;
        } else if (n1 == null) {
            iResult = -1;
        } else if (n2 == null) {
            iResult = 1;
        } else {
            double d1 = n1.doubleValue();
            double d2 = n2.doubleValue();
            
            if (d1 < d2) {
                iResult = -1;
            } else if (d1 > d2) {
                iResult = 1;
            }
        }
        return iResult;
    }
    
    
    public int compareDates(Object o1, Object o2) {
        Date d1 = (Date)o1;
        Date d2 = (Date)o2;
        
        int iResult = 0;
        
        // Uses the same null rule as compareNumbers. Equal instants fail both before and after and
        // keep 0.
        if (d1 == d2) {
            iResult = 0;
        } else if (d1 == null) {
            iResult = -1;
        } else if (d2 == null) {
            iResult = 1;
        } else if (d1.before(d2)) {
            iResult = -1;
        } else if (d1.after(d2)) {
            iResult = 1;
        }
        
        return iResult;
    }
    
    
    public int compareStrings(Object o1, Object o2) {
        String s1 = (String)o1;
        String s2 = (String)o2;
        
        int iResult = 0;
        
        // Non-null strings use String.compareTo, which orders by UTF-16 char values, so "B" sorts
        // before "a".
        if (s1 == s2) {
            iResult = 0;
        } else if (s1 == null) {
            iResult = -1;
        } else if (s2 == null) {
            iResult = 1;
        } else {
            iResult = s1.compareTo(s2);
        }
        
        return iResult;
    }
}
