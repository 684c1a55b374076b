/*
 * Builds the client window of a table editor document and keeps per-column display metadata
 * (header, id, format or editor, type) that a subclass fills in while the window opens. Two extra
 * date columns for start and end time sit just past the document's own columns. Opening defines
 * the columns, initializes the navigator panel, registers rules for final verification, save and
 * close, then refreshes every HTE page and applies the row height. Menus swap form 0 between a
 * flat table and a table-tree viewpoint and pick one of four view modes held in a shared options
 * object. Desktop save and load keep the zoom, viewpoint, view options and last chosen view mode
 * in the preferences table.
 */
package so.hte.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import so.hte.D_HTE;
import so.hte.client.restrictions.GUIRestrictionTable;
import so.i18n.IntlObj;
import so.kernel.client.ClientBinder;
import so.kernel.client.DesktopMain;
import so.kernel.client.KToolBar;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.client.components.MenuItemsContainer;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.Binder;
import so.kernel.core.BinderSpaceEnvironment;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.RuleInterface;
import so.kernel.core.events.DoCloseEvent;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;
import so.util.collections.EnumerationIter;

public abstract class VD_HTE extends VisualDocument
{
	/**
	 * Column type codes stored in columnTypes and returned by getColumnTypesAt; the two trailing
	 * time columns always report DATE_TYPE whatever was declared.
	 */
	public final static int NUMERIC_TYPE  = 0;
	public final static int TEXT_TYPE     = 1;
	public final static int DATE_TYPE     = 2;
	public final static int CHOICE_TYPE   = 3;
	public final static int CUSTOM_TYPE   = 4;

	/**
	 * The zoom key is used both in the desktop preferences table and in the binder space
	 * environment, so the row height is restored by loadDesktop and by setBinder alike.
	 */
	static final String ZOOM_TOOLBAR_PREFERENCE="so.kernel.tableeditor.zoom";
	static final String COLUMN_PREFERENCE="so.kernel.hte.column.bounds";
	private static final String IS_FLAT_SELECTED = "so.kernel.hte.isflatselected";
    private static final String VIEW_OPTIONS= "so.kernel.hte.viewoptions";
    private static final String LAST_SELECTED = "so.kernel.hte.lastselected";
	/**
	 * columnNames, columnId, formatPatterns and columnTypes are parallel arrays sized to the
	 * document's column count in defineClientEditorInternal; they are null until justOpened has
	 * run, so the column getters and addColumn methods need opening to have happened first.
	 */
	private String [] columnNames;
	private int [] columnTypes;
	private String [] columnId;

    /**
     * Holds, per column type, a format String (text, date, numeric), a two-element List of values
     * then labels (choice), or an HTCellEditor (custom).
     */
    private Object[] formatPatterns;

	/**
	 * Subclass hook, called once from defineClientEditorInternal after the arrays exist; it must
	 * describe each column through the addColumn methods.
	 */
	abstract protected void defineClientEditor();

    /**
     * Shared view mode state that pages read when refreshed; loadDesktop replaces the whole object
     * when saved preferences hold one.
     */
    private TableTreeViewOptions viewOptions = new TableTreeViewOptions();

    /**
     * Makes the four view check boxes mutually exclusive; lastSelectedMenu keeps the last accepted
     * choice so a cancelled dialog can put the selection back.
     */
    private transient ButtonGroup menuButtonGroup;
    /**
     * Tracks the current viewpoint; it decides which of the two viewpoint switch items is shown
     * and is saved with the desktop.
     */
    private boolean isFlatTableSelected = true;
    private ButtonModel lastSelectedMenu;

	public D_HTE get_D_HTE()
	{
 		return (D_HTE)getBinder();
	}

    public VD_HTE()
    {
       super();
       construct();
    }
    public VD_HTE(String sTitle)
    {
       super(sTitle);
       construct();
    }
    public VD_HTE(IntlObj title)
    {
    	super(title);
       construct();
    }

   /**
    * Only the flat table viewpoint is installed at first; the viewpoint menu later replaces form
    * 0.
    */
   protected final void initializeForms()
   {

      addForm(new FlatTableViewpoint());
   }

    /**
     * Called from every constructor; sets default headers and month/day/year formats for the two
     * time columns, which the setters may later override, and builds the zoom toolbar so
     * rowHeightSlider exists before setBinder or loadDesktop reads it.
     */
    private void construct()
    {
        startTimeColumnName = lng("Start time");
        endTimeColumnName = lng("End time");
        startTimeFormat    = "MM/dd/yyyy";
        endTimeFormat = "MM/dd/yyyy";
        createZoomToolBar();
    }

	/**
	 * Size hints keyed by column name; the getters return 0 when no hint was set, so callers must
	 * treat 0 as unset.
	 */
	private final Map<String, Integer> maximumColumnSizes = new HashMap<String,Integer>() ;

	private final Map<String, Integer> minimumColumnSizes = new HashMap<String,Integer>() ;

	private final Map<String, Integer> preferredColumnSizes = new HashMap<String,Integer>();

	private HTENavigatorPanel navPanel;

    /**
     * Allocates the arrays from the document's column count, loads live restrictions keyed by the
     * concrete class's toString, then lets the subclass declare columns; the allocation must come
     * first because defineClientEditor writes into the arrays.
     */
    private void defineClientEditorInternal()
    {
      columnNames = new String[get_D_HTE().getColumnCount()];
      columnId = new String[get_D_HTE().getColumnCount()];
      formatPatterns = new Object[get_D_HTE().getColumnCount()];
      columnTypes = new int[get_D_HTE().getColumnCount()];
      getRestrictionTable().initLiveRestrictions(getClass().toString());
      defineClientEditor();

    }

	/**
	 * Walks every form and each of its pages, keeping only HTE_VisualPage instances so callers can
	 * cast without checks; yields an empty enumeration when there is no form.
	 */
	public Enumeration <VisualPage> getAll_HTE_VisualPage()
	{
		List <VisualPage> v =  new ArrayList<VisualPage>();
		for (int i=0;i<getVisualFormCount();++i)
		{
			VisualForm vf = getVisualFormAt(i);
			for (int j=0;j<vf.getVisualPageCount();++j)
			{
				VisualPage vp = vf.getVisualPageAt(j);
				if (vp instanceof HTE_VisualPage) v.add(vp);
			}

		}
		return new EnumerationIter(v.iterator());
	}

	public int getColumnCount(){
		return get_D_HTE().getColumnCount();
	}

	public String getColumnIdAt(int index){

		return columnId[index];
	}

	/**
	 * With n document columns, indices 0 to n-1 are declared columns, n is the start-time header
	 * and n+1 the end-time header; e.g. with 3 columns, index 3 gives the start-time name and 4
	 * the end-time name. A larger index throws ArrayIndexOutOfBoundsException.
	 */
	public String getColumnNameAt(int index){
        if (index==columnNames.length) return startTimeColumnName;
        if (index==columnNames.length+1) return endTimeColumnName;
		return columnNames[index];
	}

	/**
	 * Uses the same index layout as getColumnNameAt: the two time columns return their own pattern
	 * strings.
	 */
	public Object getColumnFormatPatternAt(int index){
        //veriffier si index est une datacolumn
        if (index==columnNames.length) return startTimeFormat;
        if (index==columnNames.length+1) return endTimeFormat;
		return formatPatterns[index];
	}

	/**
	 * Declared columns always report false; only the two time columns report the flags set by
	 * setStartDateType and setEndDateType.
	 */
	public boolean getColumnDateTypeAt(int index)
	{
		if (index==columnNames.length) return startDateType;
		if (index==columnNames.length+1) return endDateType;
		return false;
	}

    /**
     * Returns null for the time columns, whose indices lie past formatPatterns, and for every
     * column not declared through addColumnSpecial.
     */
    public HTCellEditor getHTCellEditorAt(int index)
    {
      if (index>=formatPatterns.length) return null;
      if (!(formatPatterns[index] instanceof HTCellEditor)) return null;
      return (HTCellEditor)formatPatterns[index];
    }

	/**
	 * Index layout as in getColumnNameAt; declared columns return the type stored by their
	 * addColumn call, or 0 (NUMERIC_TYPE) if none was made.
	 */
	public int getColumnTypesAt(int index){
		if (index==columnNames.length) return DATE_TYPE;
		if (index==columnNames.length+1) return DATE_TYPE;
		return columnTypes[index];
	}

    /**
     * Each addColumn method finds the index by id in the document and rejects unknown ids with
     * IllegalArgumentException; declaring the same id twice overwrites the earlier entry.
     */
    protected void addColumnText(String id, String headerName, String format)
    {
        int column = get_D_HTE().getColumnIndex(id);
        if (column<0) throw new IllegalArgumentException("id argument not defined as a column "+id);
        columnNames[column] = headerName;
        columnId[column]   = id;
        formatPatterns[column]   = format;
        columnTypes[column] = TEXT_TYPE;
	}

    protected void addColumnDate(String id, String headerName, String format)
    {
        int column = get_D_HTE().getColumnIndex(id);
        if (column<0) throw new IllegalArgumentException("id argument not defined as a column "+id);
        columnNames[column] = headerName;
        columnId[column]   = id;
        formatPatterns[column]   = format;
        columnTypes[column] = DATE_TYPE;
	}

    protected void addColumnNumeric(String id, String headerName, String format)
    {
        int column = get_D_HTE().getColumnIndex(id);
        if (column<0) throw new IllegalArgumentException("id argument not defined as a column "+id);
        columnNames[column] = headerName;
        columnId[column]   = id;
        formatPatterns[column]   = format ;
        columnTypes[column] = NUMERIC_TYPE;
	}

    /**
     * Packs both arrays into one List, values at element 0 and visible labels at element 1;
     * readers depend on that order.
     */
    protected void addColumnChoice(String id, String headerName, Object[] choiceArray,String[] visibleArray)
    {
        int column = get_D_HTE().getColumnIndex(id);
        if (column<0) throw new IllegalArgumentException("id argument not defined as a column "+id);
        columnNames[column] = headerName;
        columnId[column]   = id;
        List<Object> v = new ArrayList<Object>();
        v.add(choiceArray);
        v.add(visibleArray);
        formatPatterns[column]   = v;
        columnTypes[column] = CHOICE_TYPE;
	}

    /**
     * The editor object doubles as the format entry, which is how getHTCellEditorAt finds it.
     */
    protected void addColumnSpecial(String id, String headerName, HTCellEditor editor)
    {
        int column = get_D_HTE().getColumnIndex(id);
        if (column<0) throw new IllegalArgumentException("id argument not defined as a column "+id);
        columnNames[column] = headerName;
        columnId[column]   = id;
        formatPatterns[column]   = editor;
        columnTypes[column] = CUSTOM_TYPE;
	}

    /**
     * Hints are keyed by the given name, so getters must be called with the same string.
     */
    public void setPreferredColumnSize(String name, int size)
    {
        preferredColumnSizes.put(name, new Integer(size));
    }

    public void setMaximumColumnSize(String name, int size)
    {
        maximumColumnSizes.put(name, new Integer(size));
    }

    public void setMinimumColumnSize(String name, int size)
    {
	    minimumColumnSizes.put(name, new Integer(size));
    }

	public int getPreferredColumnSize(String name)
	{
		Integer i = preferredColumnSizes.get(name);
		return i==null ? 0 : i.intValue();
	}

	public int getMinimumColumnSize(String name)
	{
		Integer i = minimumColumnSizes.get(name);
		return i==null ? 0 : i.intValue();
	}

	public int getMaximumColumnSize(String name)
	{
		Integer i = maximumColumnSizes.get(name);
		return i==null ? 0 : i.intValue();
	}

	public void setStartTimePattern(String startTimePattern) {
		this.startTimeFormat = startTimePattern;
	}

	private boolean startDateType = false;
	/**
	 * One-way switch: nothing shown here sets the flag back to false.
	 */
	public void setStartDateType() {
		this.startDateType = true;
	}
	public void setEndTimePattern(String endTimePattern) {
		this.endTimeFormat = endTimePattern;
	}
	private boolean endDateType = false;
	public void setEndDateType() {
		this.endDateType = true;
	}
	private String startTimeFormat;
	private String endTimeFormat;

	public String getStartTimePattern() {
		return startTimeFormat;
	}
	public String getEndTimePattern() {
		return endTimeFormat;
	}


	//----- navigator part

    private String startTimeColumnName;
    private String endTimeColumnName;

    /**
     * Delegates to the document's lookup; unknown ids give a negative index, as the checks in the
     * addColumn methods rely on.
     */
    public int getColumnIndex(String id)
    {
        return ((D_HTE)getDocument()).getColumnIndex(id);
    }

    /**
     * Created on first call and cached; justOpened forces creation before calling init, and the
     * save and reload code later uses navPanel directly.
     */
    public JPanel getLeftNavigatorObject()
    {
        if (navPanel==null)
        {
          navPanel = new HTENavigatorPanel(this);
        }
        return navPanel;
    }

  /**
   * Restriction table owned by this window; its live restrictions are loaded in
   * defineClientEditorInternal.
   */
  protected GUIRestrictionTable restrictions=new GUIRestrictionTable(this);

  public GUIRestrictionTable getRestrictionTable()
  {
    return restrictions;
  }

    /**
     * Order matters: columns are defined before the navigator and pages need them, rules are
     * registered, then pages are refreshed and sized, and finally the menus are synced to the
     * editable state and restored viewpoint.
     */
    public void justOpened()
	{
		super.justOpened();
    defineClientEditorInternal();

    {
      getLeftNavigatorObject();
    	navPanel.init();
    }
    // Before final verification, commits any cell still being edited on the selected HTE page so
    // that value is part of what the document verifies.
    RuleInterface r = new RuleInterface()
    {
	public void execute(KernelEvent e)
	{
        VisualForm vf = getSelectedForm();
        if (vf!=null)
        {
          VisualPage vp = vf.getSelectedPage();
          if (vp instanceof HTE_VisualPage)
          {
            HTE_VisualPage v = (HTE_VisualPage)vp;
            v.commitEditing();
          }
        }
        // fire verify
        D_HTE ht = (D_HTE)getDocument();
        ht.fireFinalVerify();
	}
    };
    getDocument().addRule(r, KernelEventConstants.DOCUMENT_FINAL_VERIFICATION);

    // On save, writes navigator preferences and lets the navigator do its final save work with the
    // same event.
    r = new RuleInterface()
    {
	public void execute(KernelEvent e)
	{
       savePref();
       navPanel.doSaveFinal(e);
	}
    };
    getDocument().addRule(r, KernelEventConstants.DOCUMENT_SAVE);

    // A close request is answered by firing a DoCloseEvent on the same document.
    r = new RuleInterface()
    {
	public void execute(KernelEvent e)
	{
		getDocument().fire(new DoCloseEvent(getDocument()));
	}
    };
    getDocument().addRule(r, KernelEventConstants.DOCUMENT_CLOSE_REQUEST);


    Enumeration <VisualPage> enume = getAll_HTE_VisualPage();
    while (enume.hasMoreElements())
    {
        HTE_VisualPage vp = (HTE_VisualPage) enume.nextElement();
        vp.refreshRestrictedPage();

    }
    updateRowHeight(); // the pages exist now: they follow the zoom restored in setBinder

     // The Rows menu is only shown when the started operation is "Edit".
     menuBase.setVisible(isEditable());
     setViewpointMenuVisibility();

    }

    /**
     * Shows only the switch item for the viewpoint not on screen; view mode items are enabled only
     * in the table-tree viewpoint.
     */
    private void setViewpointMenuVisibility()
    {
        menuItemTable.setVisible(! isFlatTableSelected);
        menuItemTableTree.setVisible(isFlatTableSelected);
        menuItemSnapshotView.setEnabled(! isFlatTableSelected);
        menuItemRealtimeView.setEnabled(! isFlatTableSelected);
        menuItemColumnView.setEnabled(! isFlatTableSelected);
        menuItemTimeintervalView.setEnabled(! isFlatTableSelected);

    }

    private void savePref()
    {
      navPanel.saveToPreferences();
    }

    /**
     * Registered in initRules on DATA_CHANGED of the page data set and told by loadDesktop when a
     * desktop reload is finished.
     */
    DataSourceManagerRule dataSourceManagerRule = new DataSourceManagerRule(this);

    /**
     * Registers the view load and save asynchronous rules on the document's numeric event ids;
     * when the document has no restricted page the navigator reloads, directly on the event thread
     * or queued from any other thread.
     */
    public void initRules()
    {
      super.initRules();
      D_HTE h = (D_HTE)getDocument();
      AsynchronousRule r = new R_LoadView(this);
      h.addRule(r, new KernelEvent(getDocument(),1280));
      r = new R_SaveView(this);
      h.addRule(r, new KernelEvent(getDocument(),1281));

      if (get_D_HTE().getRestrictedPage().isEmpty())
      {
	    Runnable runnable =  new  Runnable()
        {
          public void run()
          {
            navPanel.doReload();
          }
        };
        if (  SwingUtilities.isEventDispatchThread() )
        {
          runnable.run();
        }
        else
        {
          SwingUtilities.invokeLater( runnable );
        }
      }
      h.getPageDataSet().addRule(dataSourceManagerRule, KernelEventConstants.DATA_CHANGED);

    }

    //-----------------------------------
    public String lng(String  toTranslate)
    {
    	return IntlObj.createMessage("hte", toTranslate);
    }

    //-------------------------- Menu's
    protected transient MenuItemsContainer menuBase;
    protected transient MenuItemsContainer menuItemNew;
    protected transient MenuItemsContainer menuItemReplicate;
    protected transient MenuItemsContainer menuItemDel;

    protected transient MenuItemsContainer menuBaseViewpoint;
    protected transient MenuItemsContainer menuItemTable;
    protected transient MenuItemsContainer menuItemTableTree;
    protected transient MenuItemsContainer menuItemSnapshotView;
    protected transient MenuItemsContainer menuItemRealtimeView;
    protected transient MenuItemsContainer menuItemColumnView;
    protected transient MenuItemsContainer menuItemTimeintervalView;


    /**
     * Puts the Rows and Viewpoint menus before the last existing menu when a help menu exists,
     * keeping it rightmost; otherwise appends them. If the base menu is null, help is never built
     * and the viewpoint menu is appended.
     */
    protected JMenuBar createMenuBar() {
        JMenuBar menuBar = super.createMenuBar();
        JMenu base = createBaseMenu();
        JMenu help = null;
        if (base != null) {
            help = createHelpMenu();
            if (help != null && menuBar.getMenuCount() > 0) {
                menuBar.add(base, menuBar.getMenuCount() - 1);
            } else {
                menuBar.add(base);
            }
        }
        JMenu viewpoint = createViewpointMenu();
		if (viewpoint != null) {
			if (help != null && menuBar.getMenuCount() > 0) {
			  menuBar.add(viewpoint, menuBar.getMenuCount() - 1);
		    } else {
		    menuBar.add(viewpoint);
		            }
        }
        return menuBar;
    }
    /**
     * Only containers that accept children get the items: a separator, then New, Delete and
     * Replicate; popup menus can reuse this.
     */
    public void addBaseMenu(MenuElement menu)
    {
        if (menu instanceof JMenu || menu instanceof JMenuBar || menu instanceof JPopupMenu)
        {
            checkBaseMenuItemsContainer();
            JComponent comp = (JComponent) menu;
            comp.add(new JSeparator());
            comp.add(menuItemNew.createMenuItem());
            comp.add(menuItemDel.createMenuItem());
            comp.add(menuItemReplicate.createMenuItem());
        }
    }


    /**
     * Adds the two viewpoint switch items, then the four view check boxes in one ButtonGroup with
     * Realtime selected at first, which also becomes the first lastSelectedMenu.
     */
    private void addBaseViewpointMenu(JMenu menu){
		checkBaseMenuItemsContainer();
		menu.add(menuItemTable.createMenuItem());
		menu.add(menuItemTableTree.createMenuItem());
		menu.addSeparator();
		menuButtonGroup = new ButtonGroup();
		JCheckBoxMenuItem box1 = menuItemRealtimeView.createCheckBoxMenuItem(true);
		menuButtonGroup.add(box1);
		menu.add(box1);

		JCheckBoxMenuItem box2 = menuItemSnapshotView.createCheckBoxMenuItem(false);
		menuButtonGroup.add(box2);
		menu.add(box2);

		JCheckBoxMenuItem box3 = menuItemColumnView.createCheckBoxMenuItem(false);
		menuButtonGroup.add(box3);
		menu.add(box3);

		JCheckBoxMenuItem box4 = menuItemTimeintervalView.createCheckBoxMenuItem(false);
		menuButtonGroup.add(box4);
		menu.add(box4);
		lastSelectedMenu =menuButtonGroup.getSelection();
    }

    /**
     * Same preferences table that saveDesktop writes into and loadDesktop reads back.
     */
    public Hashtable getNewPreferences()
    {
      return super.getNewPreferences();
    }

    public JMenu createBaseMenu()
    {
        checkBaseMenuItemsContainer();
        JMenu menu = menuBase.createMenu();
        addBaseMenu(menu);
        return menu;
    }

    private JMenu createViewpointMenu(){
		checkBaseMenuItemsContainer();
		JMenu menu = menuBaseViewpoint.createMenu();
		addBaseViewpointMenu(menu);
		return menu;
    }

    /**
     * Lazily builds every menu container under a lock; each action command string here must match
     * its addHook entry in initializeHooks exactly, or the item does nothing.
     */
    protected synchronized void checkBaseMenuItemsContainer()
    {
        if (menuBase==null)
        {
            menuBase = new MenuItemsContainer(lng("Rows"),null,null);
            menuItemNew = new MenuItemsContainer(lng("New row"),null,"New_Base");
            menuItemNew.addActionListener(getActionListener());
            menuItemDel= new MenuItemsContainer(lng("Delete row"),null,"Del_Base");
            menuItemDel.addActionListener(getActionListener());
            menuItemReplicate= new MenuItemsContainer(lng("Replicate"),null,"Repicate_Interval");
            menuItemReplicate.addActionListener(getActionListener());
        }
        if (menuBaseViewpoint==null){
        	menuBaseViewpoint = new MenuItemsContainer(lng("Viewpoint"),null,null);
            menuItemTable = new MenuItemsContainer(lng("Table viewpoint"),null,"Table_View");
            menuItemTable.addActionListener(getActionListener());
            menuItemTableTree = new MenuItemsContainer(lng("TableTree viewpoint"),null,"TableTree_View");
            menuItemTableTree.addActionListener(getActionListener());

            menuItemSnapshotView = new MenuItemsContainer(lng("Snapshot view"),null,"Snapshot");
            menuItemSnapshotView.addActionListener(getActionListener());
            menuItemRealtimeView = new MenuItemsContainer(lng("Realtime view"),null,"Realtime");
            menuItemRealtimeView.addActionListener(getActionListener());
            menuItemColumnView = new MenuItemsContainer(lng("Column view"),null,"Column");
            menuItemColumnView.addActionListener(getActionListener());
            menuItemTimeintervalView = new MenuItemsContainer(lng("Timeinterval view"),null,"Timeinterval");
            menuItemTimeintervalView.addActionListener(getActionListener());
         }

    }
    /**
     * Maps each menu action command to the name of the public method that handles it; renaming
     * either side breaks that menu item.
     */
    protected  void initializeHooks()
    {
        super.initializeHooks();
        addHook("New_Base","new_base_actionPerformed");
        addHook("Del_Base","del_base_actionPerformed");
        addHook("Repicate_Interval","replicate_inteval_actionPerformed");

        addHook("Table_View","table_view_actionPerformed");
        addHook("TableTree_View","tabletree_view_actionPerformed");

        addHook("Snapshot","snapshot_actionPerformed");
        addHook("Realtime","realtime_actionPerformed");
        addHook("Column","column_actionPerformed");
        addHook("Timeinterval","timeinterval_actionPerformed");
    }

    /**
     * Acts only on the selected page of the selected form and does nothing when no form is
     * selected or the page is not an HTE page; the two row actions below follow the same rule.
     */
    public void replicate_inteval_actionPerformed(ActionEvent event)
    {
        VisualForm f = getSelectedForm();
        if (f==null) return;
        VisualPage p = f.getSelectedPage();
        if (!(p instanceof HTE_VisualPage)) return;
        ((HTE_VisualPage)p).replicateInterval();
    }

    public void new_base_actionPerformed(ActionEvent event)
    {
        VisualForm f = getSelectedForm();
        if (f==null) return;
        VisualPage p = f.getSelectedPage();
        if (!(p instanceof HTE_VisualPage)) return;
        ((HTE_VisualPage)p).newLine();
    }
    public void del_base_actionPerformed(ActionEvent event)
    {
        VisualForm f = getSelectedForm();
        if (f==null) return;
        VisualPage p = f.getSelectedPage();
        if (!(p instanceof HTE_VisualPage)) return;
        ((HTE_VisualPage)p).deleteLine();
    }

    /**
     * Replaces form 0 with a fresh flat table, turns the view modes off and replicate on,
     * refreshes the new pages and reapplies the row height to them; loadDesktop also calls this
     * with a null event.
     */
    public void table_view_actionPerformed(ActionEvent event){
    	deleteForm(0);
    	addForm(new FlatTableViewpoint());
        menuItemTable.setVisible(false);
        menuItemTableTree.setVisible(true);
        menuItemSnapshotView.setEnabled(false);
        menuItemRealtimeView.setEnabled(false);
        menuItemColumnView.setEnabled(false);
        menuItemTimeintervalView.setEnabled(false);
        menuItemReplicate.setEnabled(true);

        Enumeration <VisualPage> enume = getAll_HTE_VisualPage();
        while (enume.hasMoreElements()) {
            HTE_VisualPage vp = (HTE_VisualPage)enume.nextElement();
            vp.refreshRestrictedPage();

        }
        updateRowHeight();
        isFlatTableSelected = true;


    }

    /**
     * Mirror of the flat table switch: the tree viewpoint enables the view modes and disables
     * replicate.
     */
    public void tabletree_view_actionPerformed(ActionEvent event){
    	deleteForm(0);
    	addForm(new TableTreeViewpoint());
        menuItemTable.setVisible(true);
        menuItemTableTree.setVisible(false);
        menuItemSnapshotView.setEnabled(true);
        menuItemRealtimeView.setEnabled(true);
        menuItemColumnView.setEnabled(true);
        menuItemTimeintervalView.setEnabled(true);
        menuItemReplicate.setEnabled(false);
        Enumeration <VisualPage> enume = getAll_HTE_VisualPage();
        while (enume.hasMoreElements()) {
            HTE_VisualPage vp = (HTE_VisualPage)enume.nextElement();
            vp.refreshRestrictedPage();

        }
        updateRowHeight();
        isFlatTableSelected = false;
    }
    /**
     * Sets the mode in the shared options, refreshes every page, then records the group's
     * selection as the fallback for a later cancelled dialog.
     */
    public void snapshot_actionPerformed(ActionEvent event){
    	viewOptions.setSnapshotView();
        java.util.Enumeration enume = getAll_HTE_VisualPage();

        while (enume.hasMoreElements())
         {
            HTE_VisualPage vp = (HTE_VisualPage)enume.nextElement();
             vp.refreshRestrictedPage();
         }
       lastSelectedMenu =menuButtonGroup.getSelection();

    }

    /**
     * Same flow as the snapshot mode, with the realtime mode.
     */
    public void realtime_actionPerformed(ActionEvent event){
    	viewOptions.setRealtimeView();

        Enumeration <VisualPage> enume = getAll_HTE_VisualPage();
        while (enume.hasMoreElements()) {
            HTE_VisualPage vp = (HTE_VisualPage)enume.nextElement();
            vp.refreshRestrictedPage();
        }
        lastSelectedMenu =menuButtonGroup.getSelection();
    }
    /**
     * On OK stores the column mode and the chosen key index, then refreshes; on cancel re-selects
     * the previous check box, since the click has already moved the group selection.
     */
    public void column_actionPerformed(ActionEvent event){

        int iResult = ColumnViewDialog.showDialog(DesktopMain.sharedInstance(), this);
        if (iResult == JOptionPane.OK_OPTION){
        	viewOptions.setColumnView();
        	viewOptions.setColumnChoosed(ColumnViewDialog.getKeyIndex());
            Enumeration <VisualPage> enume = getAll_HTE_VisualPage();
            while (enume.hasMoreElements()) {
                HTE_VisualPage vp = (HTE_VisualPage)enume.nextElement();
                vp.refreshRestrictedPage();

            }
            lastSelectedMenu =menuButtonGroup.getSelection();
        }
        else{
        	menuButtonGroup.setSelected(lastSelectedMenu, true);
        }


    }
    /**
     * Same flow as the column mode, storing the chosen hour interval instead of a key index.
     */
    public void timeinterval_actionPerformed(ActionEvent event){
        int iResult = TimeIntervalViewDialog.showDialog(DesktopMain.sharedInstance(), this);
        if (iResult == JOptionPane.OK_OPTION){
        	viewOptions.setTimeintervalView();
        	viewOptions.setHourIntervalChoosed(TimeIntervalViewDialog.getHourChoosed());

        	Enumeration <VisualPage> enume = getAll_HTE_VisualPage();
            while (enume.hasMoreElements()) {
                HTE_VisualPage vp = (HTE_VisualPage)enume.nextElement();
                vp.refreshRestrictedPage();
            }
            lastSelectedMenu =menuButtonGroup.getSelection();
        }
        else{
        	menuButtonGroup.setSelected(lastSelectedMenu, true);
        }
    }

    public TableTreeViewOptions getViewOptions()
    {
    	return viewOptions;
    }

    /**
     * Editable only when the document's started operation is named "Edit"; any other name gives a
     * read-only window.
     */
    public boolean isEditable()
    {
        return "Edit".equals(get_D_HTE().getStartedOperation().getName());
    }

    /**
     * Puts zoom, viewpoint flag, view options and the last view command into the preferences table
     * before super.saveDesktop so they are written with it; lastSelectedMenu is set when the
     * viewpoint menu is built, so the menus must exist before saving.
     */
    public void saveDesktop(DesktopOutputStream sos) throws java.io.IOException
    {
        Hashtable pref = getNewPreferences();
        pref.put(ZOOM_TOOLBAR_PREFERENCE, new Integer(rowHeightSlider.getValue()));
        pref.put(IS_FLAT_SELECTED,isFlatTableSelected);
        pref.put(VIEW_OPTIONS,viewOptions);
        pref.put(LAST_SELECTED,lastSelectedMenu.getActionCommand());

    	super.saveDesktop(sos);
   		savePref();
    }

    public void loadDesktop(DesktopInputStream sis) throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Preferences are read after super.loadDesktop, which brings them back.
        super.loadDesktop(sis);
        Integer rh = (Integer) getNewPreferences().get(ZOOM_TOOLBAR_PREFERENCE);
        if (rh!=null)
        {
            int i = rh.intValue();
            rowHeightSlider.setValue(i);
        }
        Boolean isFlatSelected = (Boolean) getNewPreferences().get(IS_FLAT_SELECTED);
        if (isFlatSelected!=null)
        {
        	// Rebuilds the restored viewpoint through the same action methods, so a new flat table
        	// picks up the restored column positions.
        	isFlatTableSelected = isFlatSelected.booleanValue();
            setViewpointMenuVisibility();
            // show the restored viewpoint (a new flat table reads the restored column positions)
            if (isFlatTableSelected)
            {
                table_view_actionPerformed(null);
            }
            else
            {
                tabletree_view_actionPerformed(null);
            }
        }
        final TableTreeViewOptions options =  (TableTreeViewOptions) getNewPreferences().get(VIEW_OPTIONS);
        String lSelectedActionCommand = (String) getNewPreferences().get(LAST_SELECTED);
        // View options are only restored when both the options and the last view command were
        // saved.
        if (options!=null && lSelectedActionCommand!=null){
        	viewOptions = options;
        	Enumeration<AbstractButton> e =menuButtonGroup.getElements();
        	while(e.hasMoreElements()){
        		AbstractButton b = e.nextElement();
        		if(b.getModel().getActionCommand().equals(lSelectedActionCommand)){
        			lastSelectedMenu = b.getModel();

        			// The check box selection is applied later on the event thread, while
        			// lastSelectedMenu is set at once so a cancelled dialog returns to the
        			// restored mode.
        			SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                           menuButtonGroup.setSelected(lastSelectedMenu, true);
                        }
                    });
        			break;
        		}
        	}
            Enumeration <VisualPage> enume = getAll_HTE_VisualPage();
            while (enume.hasMoreElements()) {
                HTE_VisualPage vp = (HTE_VisualPage)enume.nextElement();
                vp.refreshRestrictedPage();
            }

         }

        rowHeightSlider.addChangeListener(myChangeListener);
        // Reapplies the row height to the pages of the restored viewpoint, then tells the
        // data-source rule that the reload is finished.
        updateRowHeight();
        get_D_HTE();
        dataSourceManagerRule.afterDesktopReload();
    }

    /**
     * Stores each new slider value in the binder space environment, where setBinder reads it back,
     * then resizes the rows of all pages.
     */
    private javax.swing.event.ChangeListener myChangeListener =
    new javax.swing.event.ChangeListener()
    {
            public void stateChanged(javax.swing.event.ChangeEvent e)
            {
                BinderSpaceEnvironment env= getBinder().getBinderSpaceEnvironment();
                    env.set(ZOOM_TOOLBAR_PREFERENCE,new Integer(rowHeightSlider.getValue()));
                updateRowHeight();
            }
    };

    /**
     * Pushes the slider value to each current HTE page; pages created later need a new call, as
     * the viewpoint switches and justOpened make.
     */
    private void updateRowHeight()
	{
        int height = rowHeightSlider.getValue();
		Enumeration <VisualPage> enume = getAll_HTE_VisualPage();
        while (enume.hasMoreElements())
        {
        	HTE_VisualPage hvp = (HTE_VisualPage)enume.nextElement();
   			hvp.setRowHeight(height);
        }
	}

    /**
     * Restores the zoom from the binder environment before the listener is attached, so setting
     * the value does not write it back; justOpened applies it again once the pages exist.
     */
    protected void setBinder(Binder data,ClientBinder clBinder)
    {
        super.setBinder(data, clBinder);
        BinderSpaceEnvironment env= data.getBinderSpaceEnvironment();
        Integer rh = (Integer)env.get(VD_HTE.ZOOM_TOOLBAR_PREFERENCE);
        if (rh!=null)
        {
            int i = rh.intValue();
        	rowHeightSlider.setValue(i);
        	updateRowHeight();
        }
        rowHeightSlider.addChangeListener(myChangeListener);

    }

//----------------- JToolBar with ZoomToolBar

    private JToolBar jZoomToolBar;
    private JSlider rowHeightSlider;

    /**
     * The slider runs from 10 to 50 with 20 as start and sits after the line end of the toolbar's
     * parent, followed by an empty filler panel; getToolBar must already have a parent when the
     * constructor runs.
     */
    private void createZoomToolBar()
    {
            jZoomToolBar = new KToolBar();
            jZoomToolBar.setVisible(true);
            rowHeightSlider	= new JSlider(JSlider.HORIZONTAL,10, 50, 20);
    		rowHeightSlider.setPreferredSize(new Dimension(80,20));

            rowHeightSlider.setOpaque(false);
            jZoomToolBar.add(rowHeightSlider);
            jZoomToolBar.add(new JPanel());
            jZoomToolBar.setFloatable(false);
            getToolBar().getParent().add(jZoomToolBar,BorderLayout.AFTER_LINE_ENDS);
    }

    /**
     * Commits any pending edit, then jumps in edit or read-only mode per isEditable; from a thread
     * other than the event thread the jump is queued, so it happens after this method returns.
     */
    public void jumpToCell(final int row,final int column)
    {
        Runnable run = new Runnable()
        {
        	public void run()
        	{

		        VisualForm vf = getSelectedForm();
		        if (vf!=null)
		        {
		          VisualPage vp = vf.getSelectedPage();
		          if (vp instanceof HTE_VisualPage)
		          {
		            HTE_VisualPage v = (HTE_VisualPage)vp;
		            v.commitEditing();
		            v.jumpToCell(row,column,isEditable());
		          }
		        }
        	}
        };
		if (SwingUtilities.isEventDispatchThread())
        {
            run.run();
        }
        else
        {
            SwingUtilities.invokeLater(run);
        }



    }



}
