package so.hte.client;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import so.hte.D_HTE;
import so.hte.IntervalRestriction;
import so.hte.RestrictedDataPage;
import so.hte.TableRow;
import so.hte.client.restrictions.GUIRestrictionTimeInterval;
import so.i18n.IntlFormat;
import so.i18n.IntlObj;
import so.i18n.MultiLinguisticListener;
import so.kernel.Util;
import so.kernel.client.DesktopMain;
import so.kernel.client.DesktopProperties;
import so.kernel.client.FormatDictionary;
import so.kernel.client.PleaseWait;
import so.kernel.core.BinderSpaceEnvironment;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.RuleInterface;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.LabelFormatterFacet;
import so.kernel.core.client.facets.TextDocument;
import so.kernel.core.client.facets.VisualFacetDecimalNumberFormated;
import so.kernel.core.client.facets.VisualFacetEditableCalendarChooser;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.format.TextPatternFormatter;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;
import so.swing.IconResourcer;
import so.swing.KComboBox;
import so.swing.KOptionPane;
import so.swing.KPopupBox;
import so.swing.KTable;
import so.util.TableSorter;

public class VP_FlatView extends HTE_VisualPage
{
   private static final long serialVersionUID = 298359283328962122L;

   /**
    * a simple component border used everywhere
    */
   private static final Border componentBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);

   /**
    * the color of a cell border
    */
   private static final Color cellColor = Color.BLACK;

   /**
    * the background color of all headers
    */
   private static final Color headerBackground = new JLabel().getBackground();

   /**
    * the table window with all the data
    */
   private transient KTable table;

   /**
    * the common header renderer for all columns
    */
   private transient TableCellRenderer header;

   /**
    * the sorter of the data
    */
   private transient TableSorter sorter;

   /**
    * the table model over the restricted page
    */
   private transient TableModelImpl model;

   /**
    * Last accessed row
    */
   private transient int lastRow = -1;

   /**
    * Last accessed column
    */
   private transient int lastColumn = -1;

   /**
    * all fields for existing columns
    */
   private DataField[] fields;

   /**
    * all facets for existing columns
    */
   private VisualFacet<?>[] facets;

   /**
    * all components for existing columns
    */
   private JComponent[] components;

   /**
    * the default constructor.
    */
   public VP_FlatView()
   {
      // setting the desktop window size
      setSize(200, 300);

      // setting the layout manager
      setLayout(new BorderLayout());
   }

   private void createTable()
   {
      /*
       * we do not want to create the table again and again.
       * it is enough doing this once
       */
      if (table != null)
      {
         return;
      }

      /*
       * creating a table from a custom class to change the behaviour of some of
       * its parts.
       */
      table = new KTable()
      {
         @Override
         public String getToolTipText(MouseEvent e)
         {
            Point p = e.getPoint();
            int rowIndex = rowAtPoint(p);
            int colIndex = columnAtPoint(p);
            int realColumnIndex = convertColumnIndexToModel(colIndex);
            // The error container is addressed by page row and model column, not by the sorted
            // view position.
            rowIndex = sorter.getOriginalIndex(rowIndex);

            // adding error messages into the element tip.
            Iterator<String> it = getRestrictedPage().getErrorContainer().getErrors(rowIndex, realColumnIndex);
            // Errors take precedence over warnings, and only the first message of each is shown.
            if (it.hasNext())
            {
               String tooltip = it.next();
               tooltip = "<html><b>" + lng("Error: ") + "<font color=\"red\">" + tooltip + "</font></b> </html>";
               return tooltip;
            }

            // adding warning messages into the element tip.
            it = getRestrictedPage().getErrorContainer().getWarning(rowIndex, realColumnIndex);
            if (it.hasNext())
            {
               String tooltip = it.next();
               tooltip = "<html><b>" + lng("Warning: ") + "<font color=\"pink\">" + tooltip + "</font></b> </html>";
               return tooltip;
            }

            // falling back to the default tip
            return super.getToolTipText();
         }

         /**
          * setting the same header renderer everywhere. the method
          * createDefaultHeaderRenderer will create the renderer.
          * @see javax.swing.JTable#addColumn(javax.swing.table.TableColumn)
          */
         @Override
         public void addColumn(TableColumn aColumn)
         {
            // A single header renderer instance is shared by all columns. It is created lazily on
            // the first addColumn, so it exists before setRestrictedPage asserts on it.
            if (header == null)
            {
               header = createDefaultHeaderRenderer();
            }
            aColumn.setHeaderRenderer(header);
            super.addColumn(aColumn);
         }

         /**
          * allowing a height of 0.
          * @see javax.swing.JTable#getMinimumSize()
          */
         @Override
         public Dimension getMinimumSize()
         {
            Dimension dim = super.getMinimumSize();
            // A height of 0 lets the surrounding layout shrink the table completely.
            dim.height = 0;
            return dim;
         }

         @Override
         protected JTableHeader createDefaultTableHeader()
         {
            return new JTableHeader(columnModel)
                  {
                     // The argument array is reused, and a new count is stored only when the row
                     // count changes. The choice pattern gives "no records" for 0, "one record"
                     // for 1, and the number otherwise (e.g. 3 -> "are 3 records").
                     private Object[] args = new Object[] { 0 };
                     private String pattern = lng("There {0,choice,0#are no records|1#is one record|1<are {0,number,integer} records}");

                     @Override
                     public String getToolTipText(MouseEvent event)
                     {
                        JTable table = getTable();
                        int count = table.getModel().getRowCount();
                        Integer i = (Integer) args[0];
                        if (i.intValue() != count)
                        {
                           args[0] = new Integer(count);
                        }
                        String msg = lng(pattern, args);
                        return msg;
                     }
                  };
         }
      };

      // setting the height of the row and invoking the standards.
      table.setRowHeight(25);
      // A keystroke that starts editing hands the focus to the editor component.
      table.setSurrendersFocusOnKeystroke(true);

      // setting the inter cell spacing and lining color
      table.setIntercellSpacing(new Dimension(1, 1));
      // Enter and Tab are bound while any descendant of the table has focus, so they also work
      // from inside cell editors.
      InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "_newCell");
      imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "_newCell");
      table.getActionMap().put("_newCell", new NewCellAction());

      table.setColumnSelectionAllowed(false);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // background and other settings
      setBackgroundImage(IconResourcer.getIcon("img/BG_Table.gif"), true);
      setSupportRL(true);
      setBackgroundFlip(true);
      table.setGridColor(cellColor);
      table.setShowHorizontalLines(true);
      table.setShowVerticalLines(true);
      table.setRowMargin(3);
      table.setOpaque(false);
   }

   /**
    * adding some standards to this window initialization.
    * @see so.kernel.core.client.VisualPage#initializeGUI()
    */
   @Override
   protected void initializeGUI()
   {
      super.initializeGUI();

      // getting the HTE document.
      D_HTE hte = (D_HTE) getDocument();
      Data df = hte.getPageDataSet();

      /*
       * adding a rule to the data set for setting the restricted page.
       */
      df.addRule(new RuleInterface()
      {
         public void execute(KernelEvent evt)
         {
            setRestrictedPage();
         }
      }, KernelEventConstants.DATA_VERIFY);

      /*
       * setting the jtextfield property for the visual facets.
       * (the borders, colors and other properties)
       */
      setDefaultJTextFieldBorder(componentBorder);
      setDefaultJTextFieldColor(Color.black, Color.white, false);
      setDefaultFocusedJTextFieldBorder(componentBorder);
   }

   /**
    * creates all data fields, facets and components.
    */
   private void initFacetsAndFields()
   {
      D_HTE doc = (D_HTE) this.getDocument();
      VD_HTE vd = (VD_HTE) this.getVisualDocument();
      doc.getRestrictedPage();

      // initialize the data fields.
      fields = new DataField[vd.getColumnCount() + 2];
      facets = new AbstractVisualFacet[vd.getColumnCount() + 2];
      components = new JComponent[vd.getColumnCount() + 2];

      /*
       * and we must initialize...
       */
      for (int i = 0; i < fields.length; i++)
      {
         fields[i] = new DataField(vd.getColumnNameAt(i));

         // the column type selects the kind of facet
         int type = vd.getColumnTypesAt(i);
         switch (type)
         {
            case VD_HTE.NUMERIC_TYPE:
               initNumericFacet(vd, i);
               break;

            case VD_HTE.TEXT_TYPE:
               initTextFacet(vd, i);
               break;

            case VD_HTE.DATE_TYPE:
               initDateFacet(vd, i);
               break;

            case VD_HTE.CHOICE_TYPE:
               initChoiceFacet(vd, i);
               break;

            case VD_HTE.CUSTOM_TYPE:
               initCustomFacet(vd, i);
               break;

            default:
               // Any column type outside the five handled ones stops initialisation.
               throw new AssertionError();
         }
      }
   }

   /**
    * initializing a textfacet for one column.
    * @param vd the visual document.
    * @param index the index of the column
    */
   @SuppressWarnings("unchecked")
   private void initTextFacet(VD_HTE vd, int index)
   {
      String pattern = (String) vd.getColumnFormatPatternAt(index);
      TextPatternFormatter format = FormatDictionary.getInstance().getTextFormat(pattern);

      JTextField field = new JTextField();
      components[index] = field;
      facets[index] = new VisualFacetJTextField(fields[index], field, new TextDocument(format));
   }

   /**
    * creating a numeric facet for one column.
    * @param vd the visual document.
    * @param index the index of the column
    */
   @SuppressWarnings("unchecked")
   private void initNumericFacet(VD_HTE vd, int index)
   {
      String pattern = (String) vd.getColumnFormatPatternAt(index);
      DecimalFormat format = FormatDictionary.getInstance().getNumericFormat(pattern);

      JTextField field = new JTextField();
      components[index] = field;
      field.setHorizontalAlignment(JTextField.RIGHT);
      facets[index] = new VisualFacetDecimalNumberFormated(fields[index], field, format);
   }

   /**
    * creating a date facet for one column.
    * @param vd the visual document.
    * @param index the index of the column
    */
   @SuppressWarnings("unchecked")
   private void initDateFacet(VD_HTE vd, int index)
   {
      String pattern = (String) vd.getColumnFormatPatternAt(index);

      KPopupBox dateBox = new KPopupBox();
      components[index] = dateBox;

      if (vd.getColumnDateTypeAt(index))
      {
         fields[index].setDateType();
      }

      facets[index] = new VisualFacetEditableCalendarChooser(fields[index], dateBox, pattern, false);
   }

   /**
    * creating a choice facet for one column.
    * @param vd the visual document.
    * @param index the index of the column
    */
   @SuppressWarnings("unchecked")
   private void initChoiceFacet(VD_HTE vd, int index)
   {
      List<?> pattern = (List<?>) vd.getColumnFormatPatternAt(index);

      // The choice pattern is a list of two arrays: the values at index 0 and their names at index
      // 1. The names must be a String[] for the cast below.
      Object[] values = (Object[]) pattern.get(0);
      Object[] names = (Object[]) pattern.get(1);

      JComboBox field = new KComboBox();
      field.setBorder(BorderFactory.createEmptyBorder()); // no border by default
      components[index] = field;
      facets[index] = new VisualFacetJComboBox(fields[index], field, values, (String[]) names);
   }

   /**
    * creating a custom facet for one column.
    * @param vd the visual document.
    * @param index the index of the column
    */
   private void initCustomFacet(VD_HTE vd, int index)
   {
      HTCellEditor edit = get_VD_HTE().getHTCellEditorAt(index);
      components[index] = edit.getTableCellView(null);
      facets[index] = new VisualFacetHTCellEditor(fields[index], components[index], edit);
   }

   /**
    * refreshing the restricted page. we simply set it.
    * @see so.hte.client.HTE_VisualPage#refreshRestrictedPage()
    */
   @Override
   public void refreshRestrictedPage()
   {
      setRestrictedPage();
   }

   /**
    * setting the restricted page for this table.
    * does more than it seems.
    */
   @SuppressWarnings("unchecked")
   private void setRestrictedPage()
   {
      D_HTE doc = (D_HTE) this.getDocument();
      VD_HTE vd = (VD_HTE) this.getVisualDocument();
      // Without a document there is no page to show, so nothing is set up.
      if (doc == null)
      {
         return;
      }

      RestrictedDataPage p = doc.getRestrictedPage();
      registerRestrictedPage(p);

      // re-applying the current size
      Dimension dim = this.getSize();
      if (dim != null)
      {
         this.setSize(dim);
      }

      // initialize the fields and facets
      initFacetsAndFields();

      // checking if the model is a sorted one.
      if (!(table.getModel() instanceof TableSorter))
      {
         // creating the sorted model.
         model = new TableModelImpl();

         sorter = new TableSorter(model)
         {
            @Override
            public void sort(Object sender)
            {
               // Entering and leaving the wait section are paired in finally, so a failing sort
               // does not leave the section open.
               try
               {
                  PleaseWait.enterSection();
                  super.sort(sender);
               }
               finally
               {
                  PleaseWait.leaveSection();
               }
            }

            @Override
            public synchronized int compare(int row1, int row2)
            {
               if (row1 == row2)
               {
                  return 0;
               }

               // If the last row is the first argument, the arguments are swapped and the result
               // negated, so only the row2 case below has to be handled. Equal indices already
               // returned 0 above, so this recursion happens at most once.
               if (row1 == this.getRowCount() - 1)
               {
                  return -(this.compare(row2, row1));
               }

               // A last row whose cells are all null or empty strings compares as greater than any
               // other row, which keeps a freshly added empty row at the end of an ascending sort.
               // Example: with 4 rows, compare(1, 3) returns -1 when row 3 is blank.
               if (row2 == this.getRowCount() - 1)
               {
                  boolean empty = true;
                  for (int i = 0; empty && i < model.getColumnCount(); i++)
                  {
                     if (model.getValueAt(row2, i) != null && model.getValueAt(row2, i).toString().length() > 0)
                     {
                        empty = false;
                     }
                  }

                  if (empty)
                  {
                     return -1;
                  }
               }
               return super.compare(row1, row2);
            }
         };

         // setting the model
         table.setModel(sorter);

         // adding a sorter listener to this model.
         sorter.addMouseListenerToHeaderInTable(table);

         // setting up the editors, renderers and sizes of the columns
         TableColumnModel columnModel = table.getColumnModel();

         // iterating over all existing columns
         int columnIndex = 0;

         // Editors are attached by position before the saved column order is restored (further
         // below), so view position i still equals model column i here.
         for (int i = 0; i < vd.getColumnCount(); i++)
         {
            TableColumn column = columnModel.getColumn(columnIndex++);

            // validating the header renderer.
            TableCellRenderer header = column.getHeaderRenderer();
            Util._assert(header != null);
            // The shared header renderer is called once with a null table, so
            // createDefaultHeaderRenderer must tolerate a null table.
            header.getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);

            // initializing one column.
            String id = vd.getColumnIdAt(i);
            vd.getColumnNameAt(i);
            TableCellEditorImpl editor = new TableCellEditorImpl(i);
            column.setCellEditor(editor);
            column.setCellRenderer(createStandardCellRenderer());

            // Only positive sizes from the visual document are applied. 0 or less keeps the Swing
            // default for that bound.
            int size = vd.getMinimumColumnSize(id);
            if (size > 0)
            {
               column.setMinWidth(size);
            }

            size = vd.getPreferredColumnSize(id);
            if (size > 0)
            {
               column.setPreferredWidth(size);
            }

            size = vd.getMaximumColumnSize(id);
            if (size > 0)
            {
               column.setMaxWidth(size);
            }
         }

         // now initialize the start time and the end time of the table
         TableColumn column = columnModel.getColumn(vd.getColumnCount());

         // invoking the standard renderer just to check if all is right
         TableCellRenderer header = column.getHeaderRenderer();
         Util._assert(header != null);

         TableCellEditorImpl editor = new TableCellEditorImpl(vd.getColumnCount());
         column.setCellEditor(editor);
         column.setCellRenderer(createStandardCellRenderer());

         // now for END TIME
         column = columnModel.getColumn(vd.getColumnCount() + 1);

         // invoking the standard renderer just to check if all is right
         header = column.getHeaderRenderer();
         Util._assert(header != null);

         editor = new TableCellEditorImpl(vd.getColumnCount() + 1);
         column.setCellEditor(editor);
         column.setCellRenderer(createStandardCellRenderer());

         // Global positions are applied first and local ones second, so a locally saved index or
         // width overrides the global one for the same column.
         reloadColumnPositions(true);
         reloadColumnPositions(false);
         TableColumnModelListener columnListener = new TableColumnModelListener()
         {
            public void columnAdded(TableColumnModelEvent e)
            {}

            public void columnRemoved(TableColumnModelEvent e)
            {}

            // Every move and margin change writes both the global and the local positions.
            public void columnMoved(TableColumnModelEvent e)
            {
               saveColumnPositions(true);
               saveColumnPositions(false);
            }

            public void columnMarginChanged(ChangeEvent e)
            {
               saveColumnPositions(true);
               saveColumnPositions(false);
            }

            public void columnSelectionChanged(ListSelectionEvent e)
            {}
         };
         columnModel.addColumnModelListener(columnListener);
      }
      else
      {
         // refresh the restricted page.
         model.setPage(p);
         sorter.reallocateIndexes();
         sorter.fireTableDataChanged();
      }

      table.getTableHeader().resizeAndRepaint();
   }

   /**
    * a simple table data model.
    * uses other instances for the real data.
    */
   private class TableModelImpl extends AbstractTableModel implements MultiLinguisticListener
   {
      private static final long serialVersionUID = -2152829429234039694L;

      /**
       * the list of all column names
       */
      private List<String> columnNames = new ArrayList<String>();

      TableModelImpl()
      {
         super();
         VD_HTE vd = (VD_HTE) getVisualDocument();
         for (int i = 0; i < vd.getColumnCount() + 2; i++)
         {
            columnNames.add(vd.getColumnNameAt(i));
         }
      }

      public void setPage(RestrictedDataPage pg)
      {
      }

      /**
       * fires the given table model event for newly added rows
       */
      public void newRowsAdded(TableModelEvent event)
      {
         int start = event.getFirstRow();
         int end = event.getLastRow();
         if (start < 0)
         {
            start = 0;
         }
         if (end < 0)
         {
            end = getRowCount() - 1;
         }

         /*
          * this basicly means that we have just inserted a new row
          */
         fireTableChanged(event);
      }

      /**
       * adds a row.
       */
      public void addRow(TableRow row)
      {
         getRestrictedPage().add(row);
         // The inserted row is reported at the last index of the page.
         TableModelEvent event = new TableModelEvent(this, getRowCount() - 1, getRowCount() - 1, TableModelEvent.ALL_COLUMNS,
               TableModelEvent.INSERT);
         newRowsAdded(event);
      }

      public void removeRow(int row)
      {
         RestrictedDataPage pg = getRestrictedPage();
         pg.deleteRow(pg.get(row));
         fireTableRowsDeleted(row, row);
      }

      /**
       * returns the number of rows in the page
       */
      public int getRowCount()
      {
         RestrictedDataPage pg = getRestrictedPage();
         // Without a page, the table shows no rows.
         return pg == null ? 0 : pg.size();
      }

      /**
       * returns the number of columns in the page
       */
      public int getColumnCount()
      {
         return (columnNames.size());
      }

      @Override
      public String getColumnName(int column)
      {
         // Indices beyond the known names fall back to AbstractTableModel's default
         // spreadsheet-style names.
         if (columnNames != null && columnNames.size() > column)
         {
            return columnNames.get(column);
         }
         return super.getColumnName(column);
      }

      public boolean isCellEditable(int row, int col)
      {
         if (!isEditable())
         {
            return false;
         }

         return true;
      }

      public Object getValueAt(int row, int column)
      {
         RestrictedDataPage pg = getRestrictedPage();

         // The last two model columns are the row's start and end time. All earlier columns map to
         // the row's data cells by the same index.
         if (column >= columnNames.size() - 2)
         {
            if (column == columnNames.size() - 2)
            {
               return pg.get(row).getStartTime();
            }
            else
            {
               return pg.get(row).getEndTime();
            }
         }

         /*
          * returning the object value
          */
         return pg.get(row).get(column);
      }

      public void setValueAt(Object aValue, int row, int column)
      {
         RestrictedDataPage pg = getRestrictedPage();
         JComponent c = components[column];
         c.transferFocus();

         /*
          * setting the new object
          */
         if (column >= columnNames.size() - 2)
         {
            // Values for the start and end time columns must be Date or null, otherwise the cast
            // throws ClassCastException.
            if (column == columnNames.size() - 2)
            {
               pg.get(row).setStartTime((Date) aValue);
            }
            else
            {
               pg.get(row).setEndTime((Date) aValue);
            }
         }
         else
         {
            pg.get(row).set(column, aValue);
         }
      }

      public void languageChanged(Locale locale)
      {
      }

      /**
       * forwarding to the HTE interface class.
       * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
       */
      @SuppressWarnings("unchecked")
      public Class getColumnClass(int columnIndex)
      {
         int iColumnType = get_VD_HTE().getColumnTypesAt(columnIndex);

         if (iColumnType == VD_HTE.NUMERIC_TYPE)
         {
            return Number.class;
         }
         else if (iColumnType == VD_HTE.DATE_TYPE)
         {
            return Date.class;
         }

         return super.getColumnClass(columnIndex);
      }
   }

   /**
    * translates a text of the "hte" resource.
    * @param translation the text to translate
    * @return the translated text
    */
   public static String lng(String translation)
   {
      return IntlObj.createMessage("hte", translation);
   }

   /**
    * Formats a "hte" resource message with arguments, as used by the choice pattern of the header
    * tooltip.
    */
   static String lng(String property, Object[] args)
   {
      return IntlFormat.createMessage("hte", property, args);
   }

   /**
    * overwritten to use the background pane with this visual page
    */
   protected boolean isBackgroundPaneUsed()
   {
      return (true);
   }

   /**
    * creates the scroll panel which is now a KTable.
    * @see so.kernel.core.client.VisualPage#createScrollPanel()
    */
   public JComponent createScrollPanel()
   {
      createTable();
      return (table);
   }

   /**
    * simply calls the next cell action.
    * @param e the event which started this stuff.
    */
   private void runActionNextCollCell(ActionEvent e)
   {
      // These are standard JTable action names. The event source is set to the table because those
      // actions act on the table taken from the source.
      Action a = table.getActionMap().get("selectNextColumnCell");
      e.setSource(table);
      a.actionPerformed(e);
   }

   private void runActionStartEditing(ActionEvent e)
   {
      Action a = table.getActionMap().get("startEditing");
      e.setSource(table);
      a.actionPerformed(e);
   }

   private class NewCellAction extends AbstractAction
   {
      private static final long serialVersionUID = 509779413365165482L;

      public void actionPerformed(final ActionEvent e)
      {
         // is the selected row the last in the list?
         int iRowsCount = table.getRowCount() - 1;
         // get the selected row index.
         int iSelectedRowOrg = table.getSelectedRow();

         int iColsCount = table.getColumnCount() - 1;
         int iEditingCol = table.getEditingColumn();

         // A new line is added only when the selection is in the last row and the last column, and
         // no cell, or that last cell, is being edited.
         if ((iRowsCount == iSelectedRowOrg)
               && (table.getSelectedColumn() == iColsCount)
               && (iEditingCol == -1 || iColsCount == iEditingCol))
         {
            // get the current restriceted page.
            RestrictedDataPage rpage = get_VD_HTE().get_D_HTE().getRestrictedPage();

            /*
             * create an empty row and try to find in the page
             */
            TableRow row = new TableRow(table.getModel().getColumnCount() - 2);
            // If an empty row (data columns only, hence count - 2) already exists, the action ends
            // without moving the selection.
            if (rpage.findRow(row) >= 0)
            {
               // found? yes, all is done.
               return;
            }

            // add an empty line in the table!
            newLine();
         }

         // The selection moves first. Editing starts on a later event-loop pass so it applies to
         // the newly selected cell.
         runActionNextCollCell(e);
         SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               runActionStartEditing(e);
            }
         });
      }
   }

   /**
    * overwriting interface method for an own standard renderer.
    * @return the standard renderer to be used.
    */
   protected TableCellRenderer createStandardCellRenderer()
   {
      DefaultTableCellRenderer render = new DefaultTableCellRenderer()
      {
         @SuppressWarnings("unchecked")
         public Component getTableCellRendererComponent(JTable table, Object value,
               boolean isSelected, boolean hasFocus, int row, int column)
         {
            // create the basic element value.
            JComponent comp = (JComponent) super.getTableCellRendererComponent(table, value,
                  isSelected, hasFocus, row, column);

            // get the original row id.
            int orow = sorter.getOriginalIndex(row);

            // create the element with a label.
            JLabel lbl = null;
            if (comp instanceof JLabel)
            {
               lbl = (JLabel) comp;
            }

            // get the element value.
            Object val = model.getValueAt(orow, table.convertColumnIndexToModel(column));

            // get the cell editor ..
            TableCellEditor edi = table.getCellEditor(row, column);
            if (edi instanceof TableCellEditorImpl)
            {
               AbstractVisualFacet facet = ((TableCellEditorImpl) edi).facet;
               if (facet instanceof LabelFormatterFacet && lbl != null)
               {
                  ((LabelFormatterFacet) facet).formatLabel(lbl, val);
               }

               if (facet instanceof VisualFacetDecimalNumberFormated && lbl != null)
               {
                  lbl.setHorizontalAlignment(JLabel.RIGHT);
               }

               // For a custom editor column, the label is replaced by the editor's own view of the
               // value, and that view is what gets coloured and returned.
               if (facet instanceof VisualFacetHTCellEditor)
               {
                  comp = ((VisualFacetHTCellEditor) facet).getEditor().getTableCellView(value);
               }
            }

            // invoking the component orientation.
            comp.applyComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));

            // creating a flag to check if the content has an error.
            column = table.convertColumnIndexToModel(column);
            // Errors and warnings are stored per page row and model column, hence the conversion
            // of the column first.
            boolean errored = getRestrictedPage().getErrorContainer().hasError(orow, column);
            boolean warning = getRestrictedPage().getErrorContainer().hasWarning(orow, column);

            // using these values to set a new border and such things...
            setLabelPreferences(comp, isSelected, errored, warning);

            return (comp);
         }
      };

      setLabelPreferences(render, false, false, false);
      return (render);
   }

   /**
    * invoked by the standard ceel renderer and the editor to set the JTextField
    * values for the containing labels.
    * @param lbl the label to set the color, border and other stuff to.
    * @param isSelected if row is selected - selection color look better
    * @param errored if the coloring changes
    * @param warning if the coloring changes
    */
   private void setLabelPreferences(JComponent lbl, boolean isSelected, boolean errored,
         boolean warning)
   {
      // For a date box, the inner editor field gets the same look as well as the box itself.
      if (lbl instanceof KPopupBox)
      {
         KPopupBox l = (KPopupBox) lbl;
         setLabelPreferences((JComponent) (l.getEditor().getEditorComponent()), isSelected, errored,
               warning);
      }

      // Unselected cells are left transparent so the table's background image shows through. A
      // selected cell paints its own background.
      if (!isSelected)
      {
         lbl.setOpaque(false);
         lbl.setForeground(getDefaultJTextFieldForeground());
         lbl.setBackground(getDefaultJTextFieldBackground());
         lbl.setBorder(getDefaultJTextFieldBorder());
         Font f = getDefaultJTextFieldFont();
         if (f != null)
         {
            lbl.setFont(getDefaultJTextFieldFont());
         }
      }
      else
      {
         lbl.setOpaque(true);
         lbl.setForeground(getDefaultFocusedJTextFieldForeground());
         lbl.setBackground(getDefaultFocusedJTextFieldBackground());
         lbl.setBorder(getDefaultFocusedJTextFieldBorder());
         Font f = getDefaultJTextFieldFont();
         if (f != null)
         {
            lbl.setFont(getDefaultJTextFieldFont());
         }
      }

      // using this to mark errors in the current editing element.
      if (errored)
      {
         lbl.setOpaque(true);
         lbl.setBackground(getDefaultErrorJTextFieldBackground());
      }
      // using this to mark warnings in the current editing element.
      else if (warning)
      {
         lbl.setOpaque(true);
         lbl.setBackground(getDefaultWarningJTextFieldBackground());
      }
   }

   /**
    * creates a header renderer with sorting feature. it is protected so that
    * extending classes can alter the original one.
    * @return a sorted renderer for a table.
    */
   protected TableCellRenderer createDefaultHeaderRenderer()
   {
      DefaultTableCellRenderer label = new DefaultTableCellRenderer()
      {
         // ONE UNIQUE INSTANCE !
         ImageIcon imageDown = IconResourcer.getIcon("img/down.gif");
         ImageIcon imageUp = IconResourcer.getIcon("img/up.gif");
         JPanel panel = null;
         JLabel imageLabel = null;
         {
            // This single panel and icon label are reused for every column's header. The icon sits
            // at the line start, which follows the component orientation.
            panel = new JPanel(new BorderLayout(0, 0)); // no gaps!
            imageLabel = new JLabel();
            {
               panel.add(imageLabel, "Before");
               imageLabel.setText(" ");
               panel.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            }
         };

         public Component getTableCellRendererComponent(JTable table,
               Object value, boolean isSelected, boolean hasFocus, int row, int column)
         {

            // getting the header from the table and setting any values possible.
            if (table != null)
            {
               JTableHeader header = table.getTableHeader();
               if (header != null)
               {
                  setForeground(header.getForeground());
                  setBackground(headerBackground);
                  setFont(header.getFont());
               }
            }

            // setting the text label.
            setText((value == null) ? "" : value.toString());

            // retrieving functional values.
            int sortColumn = sorter.getSortColumns();
            boolean sortAscending = sorter.isAscending();

            // Only the sorted column is wrapped in the panel with the arrow icon, and the panel
            // carries the cell border instead of the label. Every other column returns the bare
            // label with the header border.
            if (table != null && sortColumn == table.convertColumnIndexToModel(column))
            {
               Icon image = sortAscending ? imageDown : imageUp;
               imageLabel.setIcon(image);
               setBorder(null);
               imageLabel.setBorder(null);
               panel.add(this, BorderLayout.CENTER);
               return panel;
            }
            else
            {
               setBorder(UIManager.getBorder("TableHeader.cellBorder"));
               return this;
            }
         }
      };

      // returning the standard header label.
      label.setHorizontalAlignment(SwingConstants.CENTER);
      return label;
   }

   class TableCellEditorImpl extends AbstractCellEditor
         implements TableCellEditor
   {
      private static final long serialVersionUID = -8860276105026400868L;

      /**
       * the corresponding facet for this cell.
       */
      private AbstractVisualFacet<?> facet;

      /**
       * the data of this cell.
       */
      private Data data;

      TableCellEditorImpl(int column)
      {
         // getting the facet for this cell.
         facet = (AbstractVisualFacet) facets[column];
         data = facet.getData();

         // set the label preferences.
         if (facet.getComponent() instanceof JComponent)
         {
            setLabelPreferences((JComponent) facet.getComponent(), true, false, false);
         }

         if (facet.getComponent() instanceof KPopupBox)
         {
            KPopupBox box = (KPopupBox) facet.getComponent();
            // The date box's inner text field gets Enter and Tab in its own WHEN_FOCUSED map. That
            // map is consulted before the table's ancestor bindings, so the keys reach _newCell
            // instead of the field's own handling.
            JTextField field = (JTextField) box.getEditor().getEditorComponent();

            InputMap imap = field.getInputMap(JComponent.WHEN_FOCUSED);
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "_newCell");
            imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "_newCell");
            field.getActionMap().put("_newCell", new NewCellAction());
         }
      }

      /**
       * the method sets the data content into the facet and invokes the
       * <code>dataGUIInit</code> method.
       * it returns the component regarding to the facet. all is done directly after
       * the data element was defined.
       */
      public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column)
      {
         VD_HTE vd = (VD_HTE) getVisualDocument();
         int realColumn = table.convertColumnIndexToModel(column);

         // the last row may lie behind the page end in rows
         // that have been removed right now
         if (lastRow >= get_VD_HTE().get_D_HTE().getRestrictedPage().size())
         {
            lastRow = row;
            lastColumn = realColumn;
         }
         else if (lastRow != row)
         {
            // but at what row we are now, and what row have we left?
            if (lastRow != -1)
            {
               // fire a table change event.
               get_VD_HTE().get_D_HTE().fireRowVerify(sorter.getOriginalIndex(lastRow));
               sorter.fireTableRowsUpdated(lastRow, lastRow);
            }

            lastRow = row;
            lastColumn = realColumn;

         }
         else
            // check also that we are staying in the same column
            if (lastColumn != realColumn)
            {
               // but at what column we stand, and what one have we left?
               if (lastRow != -1 && lastColumn != -1 && lastColumn < vd.getColumnCount() + 2)
               {
                  get_VD_HTE().get_D_HTE().fireCellVerify(sorter.getOriginalIndex(lastRow), lastColumn);
                  sorter.fireTableRowsUpdated(lastRow, lastRow);
                  /*
                   * be not confused here, we fire the last row and last column
                   * because the change is already done (it is still edited until
                   * it doesn't need to be done anymore.
                   */
               }
               lastColumn = realColumn;
            }

         // From here, row becomes the page (model) row used for the error lookups, while srow
         // keeps the view row. The incoming value is ignored and re-read through the sorter with
         // the view row and the model column.
         int srow = row;
         row = sorter.getOriginalIndex(row);
         column = table.convertColumnIndexToModel(column);

         value = sorter.getValueAt(srow, column);

         // set the temporary (view) data into the data element
         data.tryToSetContent(value);

         // the hack for JComboBox which does not accept setSelectedIndex
         if (facet.getComponent() instanceof JComboBox)
         {
            ((JComboBox) facet.getComponent()).setSelectedItem(value);
         }

         // the hack for a line addition where the default zero was not set
         if (vd.getColumnTypesAt(realColumn) == VD_HTE.NUMERIC_TYPE)
         {
            if (data.getContent() == null)
            {
               data.tryToSetContent(new Double(0));
            }
         }

         // initialize the edited component with the current value
         facet.dataGUIInit();

         JComponent cmp = (JComponent) facet.getComponent();

         // creating a flag to check if the content has an error.
         boolean errored = getRestrictedPage().getErrorContainer().hasError(row, column);
         boolean warning = getRestrictedPage().getErrorContainer().hasWarning(row, column);

         // checking if the element has a custom render.
         HTCellEditor edit = get_VD_HTE().getHTCellEditorAt(lastColumn);
         if (edit != null)
         {
            // editing the current cell..
            edit.editCell(get_VD_HTE(), facet.getData());

            // invoking the custom facet.
            SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  stopCellEditing();
               }
            });
            cmp = edit.getTableCellView(facet.getData().getContent());
            cmp.setFocusable(false); // a view only: the focus stays in the table when the edit ends
         }

         // marking the correct component with the correct coloring.
         setLabelPreferences(cmp, true, errored, warning);

         // invoking the component orientation to the component.
         cmp.applyComponentOrientation(ComponentOrientation.getOrientation(JComponent.getDefaultLocale()));
         return (cmp);
      }

      /**
       * invokes the method updateData from the facet.
       * @param facet the facet to call for.
       */
      private void invokeUpdateData(AbstractVisualFacet facet)
      {
         // The search walks up the class hierarchy for a no-argument updateData of any visibility.
         // If none is found, or the call fails, the data content stays as it was and the failure
         // is only printed.
         try
         {
            Class<?> clazz = facet.getClass();
            Method m = null;
            Class<?>[] parameterTypes = new Class[0];

            while (m == null && clazz != null)
            {
               try
               {
                  m = clazz.getDeclaredMethod("updateData", parameterTypes);
               }
               catch (Throwable x)
               {}
               clazz = clazz.getSuperclass();
            }
            if (m != null)
            {
               m.setAccessible(true);
               // invoking the method without any data element.
               m.invoke(facet);
            }
         }
         catch (Throwable x)
         {
            x.printStackTrace();
         }
      }

      public Object getCellEditorValue()
      {
         // The component's current value is pushed into the data element before its content is
         // returned to the table.
         invokeUpdateData(facet);
         Data d = facet.getData();
         return (d.getContent());
      }

      public boolean isCellEditable(EventObject anEvent)
      {
         if (anEvent instanceof MouseEvent)
         {
            MouseEvent e = (MouseEvent) anEvent;
            // Both branches need just one click, so a single mouse click starts editing for every
            // component.
            int clickCountToStart = 1;
            if (facet.getComponent() instanceof JTextField)
            {
               clickCountToStart = 1;
            }
            return (e.getClickCount() >= clickCountToStart);
         }
         else
         {
            return (true);
         }
      }

      public boolean shouldSelectCell(EventObject anEvent)
      {
         return (true);
      }

      public boolean stopCellEditing()
      {
         return (super.stopCellEditing());
      }

      public void cancelCellEditing()
      {
         super.cancelCellEditing();
      }
   }

   public void jumpToCell(final int row, final int column, final boolean edit)
   {
      jumpToCell(row, column, edit, false);
   }

   public void jumpToCell(final int row, final int column, final boolean edit, final boolean robot)
   {
      /*
       * setting the selcted row index in the table.
       */
      int sel = row;
      TableModel model = table.getModel();
      // The row arrives in page (model) order and goes through the sorter's getModelIndex to get
      // the table row. The column arrives as a model index and is turned into a view index, so
      // jumpToCellTableCoordinate only ever works in view coordinates.
      sel = (model instanceof TableSorter) ? ((TableSorter) model).getModelIndex(sel) : sel;
      jumpToCellTableCoordinate(sel, table.convertColumnIndexToView(column), edit, robot);
   }

   /**
    * Row and column are view coordinates. Rows at or beyond the table's row count are ignored.
    */
   public void jumpToCellTableCoordinate(final int row, final int column, final boolean edit,
         final boolean robot)
   {
      if (row >= table.getRowCount())
      {
         return;
      }

      if (edit)
      {
         if (!table.hasFocus())
         {
            table.requestFocus();
         }
         table.editCellAt(row, column);
      }

      table.getPreferredScrollableViewportSize();
      Rectangle r = table.getCellRect(row, column, true);
      // set the view point of the table.
      JScrollPane scrollPane = getBackgroundScrollPane();
      final JViewport viewport = scrollPane.getViewport();
      Rectangle viewRect = viewport.getViewRect();
      Point scrollPoint = null;

      // Example: with the view at y=0 and height 400, and a 25-pixel cell at y=500, the cell's
      // bottom (525) lies below the view. The else branch scrolls to y = 525 - 200 = 325, placing
      // the cell's bottom at the middle of the view. The row total assumes every row has the same
      // height.
      int iRowsHeight = table.getRowCount() * r.height;
      if ((viewRect.y + viewRect.height) >= (r.y + r.height)
            && (r.y >= (viewRect.y + viewRect.height) || r.y <= (viewRect.y + viewRect.height / 2)
                  || (iRowsHeight - (viewRect.height / 2)) <= r.y))
      {
         // Inside the view, the position only changes when the cell lies above the view, or sits
         // in the upper half of the view further down than half a view height. In that case the
         // cell's top goes to the middle.
         if ((viewRect.y > (r.y + r.height)) ||
               (r.y > (viewRect.y) && r.y < ((viewRect.y) + (viewRect.height / 2)) && (viewRect.height / 2) < r.y))
         {
            scrollPoint = new Point(viewRect.x, (r.y) - (viewRect.height / 2));
         }
      }
      else
      {
         viewRect.y = (r.y + r.height) - (viewRect.height / 2);
         scrollPoint = new Point(viewRect.x, viewRect.y);
      }
      final Point point = scrollPoint;

      // scrolling and selecting are done later on the event thread.
      Runnable runnable = new Runnable()
      {
         public void run()
         {
            if (point != null)
            {
               viewport.setViewPosition(point);
            }
            // Selection and scrolling happen later on the event thread, after editCellAt above.
            table.setRowSelectionInterval(row, row);
            table.setColumnSelectionInterval(column, column);

            // With the smart mouse pointer setting, the pointer is moved to the top centre of the
            // cell in screen coordinates. Platforms that refuse a Robot raise AWTException, which
            // is ignored.
            if (DesktopProperties.isSmartMousePointer() && robot)
            {
               Rectangle rect = table.getCellRect(row, column, true);
               Point p = new Point((rect.x + (rect.width / 2)), rect.y);
               SwingUtilities.convertPointToScreen(p, table);
               try
               {
                  Robot mouseRobot = new Robot();
                  mouseRobot.mouseMove(p.x, p.y);
               }
               catch (AWTException x)
               {}
            }

            if (edit)
            {
               if (!table.hasFocus())
               {
                  table.requestFocus();
               }
               table.editCellAt(row, column);
               Component editorComp = table.getEditorComponent();
               editorComp.requestFocus();
            }
         }
      };
      SwingUtilities.invokeLater(runnable);
   }

   /**
    * commits all editing
    */
   public void commitEditing()
   {
      // Editors are shared by all rows of a column, so each distinct editor is stopped at most
      // once. The set also records the active editor (possibly null) so it is not stopped twice.
      TableCellEditor edi = table.getCellEditor();
      if (edi instanceof TableCellEditorImpl)
      {
         edi.stopCellEditing();
      }

      // calling a stop cellediting on all others.
      Set<TableCellEditor> set = new HashSet<TableCellEditor>();
      set.add(edi);
      for (int i = 0; i < table.getRowCount(); i++)
      {
         for (int j = 0; j < table.getColumnCount(); j++)
         {
            edi = table.getCellEditor(i, j);
            if (edi instanceof TableCellEditorImpl)
            {
               if (!set.contains(edi))
               {
                  edi.stopCellEditing();
               }

               set.add(edi);
            }
         }
      }
   }

   /**
    * forwarding the method to the VD for the information to be editable.
    * @return <code>true</code> if the window is editable
    */
   public boolean isEditable()
   {
      VD_HTE doc = get_VD_HTE();
      // Without a visual document the page counts as not editable, and newLine, deleteLine and
      // replicateInterval then do nothing.
      return (doc == null) ? false : doc.isEditable();
   }

   /**
    * this method forces making a new line at the end of the current
    * restricted page.
    * @see so.hte.client.HTE_VisualPage#newLine()
    */
   public void newLine()
   {
      if (!isEditable())
      {
         return;
      }

      // now commit all the current data elements.
      // it is used to verify the currently edit.
      commitEditing();

      // get the current restriceted page.
      RestrictedDataPage rpage = get_VD_HTE().get_D_HTE().getRestrictedPage();

      /*
       * create an empty row and try to find in the page a row exactly like this
       */
      TableRow row = new TableRow(table.getModel().getColumnCount() - 2);
      if (rpage.findRow(row) >= 0)
      {
         // an empty row already exists
         KOptionPane
               .showMessageDialog(DesktopMain.sharedInstance(), "Please, fill in the last inserted row first.",
                     "Empty row already inserted", JOptionPane.ERROR_MESSAGE);
         return;
      }

      rpage.add(row);
      refreshRestrictedPage();
      // The row is looked up again after the refresh and mapped to the table row. Editing starts
      // only when the page is editable, and the mouse pointer may be moved to it.
      jumpToCell(rpage.findRow(row), table.convertColumnIndexToModel(0), isEditable(), true);
   }

   /**
    * deletes the selected row of the current restricted page after a
    * confirmation.
    * @see so.hte.client.HTE_VisualPage#deleteLine()
    */
   public void deleteLine()
   {
      if (!isEditable())
      {
         return;
      }

      // now commit all the current data elements.
      // it is used to verify the currently edit.
      commitEditing();

      // get the current restriceted page.
      RestrictedDataPage rpage = get_VD_HTE().get_D_HTE().getRestrictedPage();

      // get the selected row entry.
      TableRow row = null;
      int srow = table.getSelectedRow();
      if (srow >= 0)
      {
         // The selected view row is mapped to its page index through the sorter. With no
         // selection, nothing is deleted.
         srow = sorter.getOriginalIndex(srow);
         row = rpage.get(srow);
         int option = askConfirmationForRowDelete(row);
         if (option == JOptionPane.YES_OPTION)
         {
            rpage.deleteRow(row);
            refreshRestrictedPage();
         }
      }
   }

   /**
    * replicates a period of a certain time interval at another one specified
    * by the user.
    */
   public void replicateInterval()
   {
      if (!isEditable())
      {
         return;
      }

      // now commit all the current data elements.
      // it is used to verify the currently edit.
      commitEditing();

      // get the current restriceted page.
      RestrictedDataPage rpage = get_VD_HTE().get_D_HTE().getRestrictedPage();
      int srow = table.getSelectedRow();
      if (srow >= 0)
      {
         srow = sorter.getOriginalIndex(srow);

         // copy the selected row and test if this is an existing one.
         TableRow row = rpage.get(srow);
         Date rowStartTime = row.getStartTime();
         Date rowEndTime = row.getEndTime();

         // check for empty stimes and return with no replication
         if (rowStartTime == null)
         {
            return;
         }
         if (rowEndTime == null)
         {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                  lng("No end time set."));
            return;
         }

         // replicate all rows with the same date.
         List<TableRow> rows = new ArrayList<TableRow>();

         // Every row with exactly the same start and end time as the selected row is copied, not
         // just the selected row itself.
         for (int i = 0; i < rpage.size(); i++)
         {
            // getting one row from the page.
            TableRow crow = rpage.get(i);
            Date startTime = crow.getStartTime();
            Date endTime = crow.getEndTime();
            if (startTime != null && endTime != null)
            {
               if (startTime.equals(rowStartTime) && endTime.equals(rowEndTime))
               {
                  rows.add(crow.replicate());
               }
            }
         }

         // create a calculation interval.
         IntervalRestriction r = new IntervalRestriction();
         // The suggested target interval directly follows the source and has the same length:
         // end*2 - start = end + (end - start). Example: 10:00 to 12:00 proposes 12:00 to 14:00.
         r.setStartDate(rowEndTime);
         r.setEndDate(new Date(rowEndTime.getTime() * 2 - rowStartTime.getTime()));

         // now create a new dialog with an interval restriction editor.
         // set the timeinterval restriction of this editor.
         // use the parent pattern
         String pattern = get_VD_HTE().getStartTimePattern();
         GUIRestrictionTimeInterval gr = new GUIRestrictionTimeInterval(get_VD_HTE(), r, pattern);

         // create the dialog...
         int option = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),
               gr.getEditor(), lng("Replicate {0} row(s)", new Object[] { Integer.toString(rows.size()) }),
               KOptionPane.OK_CANCEL_OPTION, KOptionPane.INFORMATION_MESSAGE);

         // check if the user has ok'ed the calculation.
         if (option == KOptionPane.OK_OPTION)
         {
            // getting the start and end date.
            Date st = r.getStartDate();
            Date en = r.getEndDate();
            // A missing start, or an end before the start, cancels silently. A missing end is
            // accepted.
            if (st == null || (en != null && en.before(st)))
            {
               return;
            }

            // iterates all rows and sets the dates.
            for (int i = 0; i < rows.size(); i++)
            {
               TableRow rr = rows.get(i);
               rr.setStartTime(st);
               rr.setEndTime(en);
            }

            // now testing for an other lapse.
            if (rpage.hasIntersection(rows, get_VD_HTE().get_D_HTE()))
            {
               KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                     lng("This new time interval coincides with a previously existing one."),
                     lng("Error"), JOptionPane.ERROR_MESSAGE);
               return;
            }

            // adding all rows without the interval test.
            for (int i = 0; i < rows.size(); i++)
            {
               TableRow rr = rows.get(i);
               rpage.addWithoutCheck(rr);
            }

            // refreshing the restricted page.
            refreshRestrictedPage();
         }
      }
      else
      {
         KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("No row selected"));
      }
   }

   /**
    * getting the visual document.
    * @return the visual docuemnt.
    */
   public VD_HTE get_VD_HTE()
   {
      return ((VD_HTE) this.getVisualDocument());
   }

   public void loadDesktop(DesktopInputStream sis) throws ClassNotFoundException, IOException
   {
      super.loadDesktop(sis);
   }

   public void saveDesktop(DesktopOutputStream dos) throws IOException
   {
      // Only the local positions are written with the desktop. The global ones are saved whenever
      // a column moves or is resized.
      saveColumnPositions(false);
      super.saveDesktop(dos);
   }

   /**
    * saving the column positions.
    * @param global position & size to be saved globally (resp. locally)
    */
   void saveColumnPositions(boolean global)
   {
      VD_HTE parent = (VD_HTE) getVisualDocument();
      BinderSpaceEnvironment env = parent.getBinder().getBinderSpaceEnvironment();
      Hashtable pref = parent.getNewPreferences();

      TableColumnModel tcm = table.getColumnModel();

      Enumeration<TableColumn> columns = tcm.getColumns();
      int i = 0;
      while (columns.hasMoreElements())
      {
         TableColumn tc = columns.nextElement();
         // Keys are built from the page name and the header text. Example: page "P", column
         // "Amount" at view position 2 with width 80 stores
         // "so.kernel.hte.column.bounds.P.Amount.index" = 2 and ".width" = 80. Columns with the
         // same header text share a key.
         String title = tc.getHeaderValue().toString();
         int width = tc.getWidth();
         if (global)
         {
            env.set("so.kernel.hte.column.bounds." + getName() + "." + title + ".index", i);
            env.set("so.kernel.hte.column.bounds." + getName() + "." + title + ".width", width);
         }
         else
         {
            pref.put("so.kernel.hte.column.bounds." + getName() + "." + title + ".index", i);
            pref.put("so.kernel.hte.column.bounds." + getName() + "." + title + ".width", width);
         }
         i++;
      }
   }

   /**
    * loading the column positions.
    * @param global position & size to be loaded globally (resp. locally)
    */
   void reloadColumnPositions(boolean global)
   {
      VD_HTE parent = (VD_HTE) getVisualDocument();
      Hashtable pref = parent.getNewPreferences();
      BinderSpaceEnvironment env = parent.getBinder().getBinderSpaceEnvironment();

      TableColumnModel tcm = table.getColumnModel();

      // create the location holder
      Enumeration<TableColumn> columns = tcm.getColumns();
      TableColumn[] locations = new TableColumn[tcm.getColumnCount()];
      int i = 0;
      while (columns.hasMoreElements())
      {
         TableColumn tc = columns.nextElement();
         String title = tc.getHeaderValue().toString();

         Integer index = null;
         Integer width = null;
         if (global)
         {
            index = (Integer) env.get("so.kernel.hte.column.bounds." + getName() + "." + title + ".index");
            width = (Integer) env.get("so.kernel.hte.column.bounds." + getName() + "." + title + ".width");
         }
         else
         {
            index = (Integer) pref.get("so.kernel.hte.column.bounds." + getName() + "." + title + ".index");
            width = (Integer) pref.get("so.kernel.hte.column.bounds." + getName() + "." + title + ".width");
         }
         // Stored positions at or beyond the current column count are ignored. If two columns
         // claim the same position, the later one wins.
         if (index != null && index.intValue() < locations.length)
         {
            locations[index.intValue()] = tc;
         }

         if (width != null)
         {
            tc.setPreferredWidth(width.intValue());
         }
         i++;
      }

      // Columns with a stored position are moved to it in ascending order of position, and the
      // others keep their place.
      for (i = 0; i < locations.length; i++)
      {
         if (locations[i] != null)
         {
            tcm.moveColumn(tcm.getColumnIndex(locations[i].getIdentifier()), i);
         }
      }
   }

   public void setRowHeight(int height)
   {
      table.setRowHeight(height);
   }
}
