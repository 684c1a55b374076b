/*
 * Builds a Swing side panel where the user picks one time (interval) restriction, optionally adds
 * one data restriction, edits it in its own editor, and loads the restricted data page for that
 * choice. The constructor lays out the fixed widgets, and init() then fills the radio-button
 * panels from vd's restriction table, restores the history and the last choice from preferences,
 * and updates vd's title. Radio selections and editor changes all go through
 * reinitLastRestriction, which clones the selected restrictions into lastRestriction and shows
 * them in a label. doReload commits editing, may save first, moves the choice to the end of a
 * ten-entry history, fires the load event on a pooled thread and writes everything back to
 * preferences.
 */
package so.hte.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import so.hte.AbstractRestriction;
import so.hte.D_HTE;
import so.hte.DataRestriction;
import so.hte.RestrictedDataPage;
import so.hte.TimeRestriction;
import so.hte.client.restrictions.GUIRestriction;
import so.hte.event.HTE_LoadRestrictedDataPageEvent_Asyn;
import so.hte.event.HTE_UpdateRestrictedDataPageEvent_Asyn;
import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.client.appprefs.AppsPreferences;
import so.kernel.core.KernelEvent;
import so.kernel.core.RuleInterface;
import so.kernel.core.appprefs.AppPrefs;
import so.swing.IconResourcer;
import so.swing.KOptionPane;
import so.swing.KPanel;
import so.util.DebugOutput;

public class HTENavigatorPanel extends KPanel {

    private static final long serialVersionUID = -3815160715422180947L;
    /**
     * One cached pool is shared by every instance because it is static; load events are fired on
     * its threads, so doReload returns before the load has run.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private VD_HTE vd;
    private JLabel historyNameLabel = new JLabel(lng("Last restrictions:"));
    private JMenuBar historyMenuBar = new JMenuBar();
    /**
     * The spaces widen the menu title, and the constructor pins the menu bar's width to this
     * menu's preferred width, so the padding sets the bar's clickable width.
     */
    private JMenu historyMenu = new JMenu("   " + lng("Display history") + "  ");
    private JLabel actionLabel = new JLabel(lng("Action:"));
    /**
     * Starts empty; reinitLastRestriction treats empty text as "never rendered" and always fills
     * it on its first successful call.
     */
    private JLabel currentRestrictionLabel = new JLabel();
    private JLabel restrictionsLabel = new JLabel(lng("Restrictions:"));
    private JButton actionButton = new JButton(lng("Load the view"));
    private KPanel restrictionPanel = new KPanel();
    private JCheckBox timeRestriction = new JCheckBox(lng("By time"));
    private JCheckBox dataRestriction = new JCheckBox(lng("By data"));
    private KPanel timeRestrictionEditorPanel = new KPanel();
    /**
     * When hidden it reports 1x1 so BoxLayout gives it almost no room; when visible its preferred
     * height is 50 px per child of the viewed panel, e.g. two interval restrictions add four
     * children each plus one glue, so 9 children give 450 px.
     */
    private JScrollPane timeRestictionScroll = new JScrollPane(this.timeRestrictionEditorPanel) {

        @Override
        public Dimension getMaximumSize() {
            if (!isVisible()) {
                return new Dimension(1, 1);
            } else {
                return super.getMaximumSize();
            }
        }

        @Override
        public Dimension getPreferredSize() {
            if (!this.isVisible()) {
                return new Dimension(1, 1);
            } else {
                Dimension dim = super.getPreferredSize();
                dim.height = ((Container) super.getViewport().getView()).getComponentCount() * 50;
                return dim;
            }
        }
    };
    /**
     * The current composed choice, a clone of the selected time restriction with a clone of the
     * selected data restriction attached or null; stays null until a time radio is selected or
     * preferences supply one.
     */
    private GUIRestriction lastRestriction;
    private KPanel dataRestrictionEditorPanel = new KPanel();
    /**
     * Same 1x1-when-hidden and 50 px-per-child sizing as the time scroll pane; its visibility
     * follows the "By data" checkbox through the constructor's change listener.
     */
    JScrollPane dataRestrictionScroll = new JScrollPane(dataRestrictionEditorPanel) {

        @Override
        public Dimension getMaximumSize() {
            if (!isVisible()) {
                return new Dimension(1, 1);
            } else {
                return super.getMaximumSize();
            }
        }

        @Override
        public Dimension getPreferredSize() {
            if (!isVisible()) {
                return new Dimension(1, 1);
            } else {
                Dimension dim = super.getPreferredSize();
                dim.height = ((Container) super.getViewport().getView()).getComponentCount() * 50;
                return dim;
            }
        }
    };
    /**
     * History ordered oldest first; doReload removes entries whose toString matches the new choice
     * and trims the list back to 10.
     */
    private List<GUIRestriction> lastRestrictions = new LinkedList<GUIRestriction>();
    /**
     * Time and data radios use separate groups, so one restriction of each kind can be selected at
     * once; reinitLastRestriction reads both selections.
     */
    private ButtonGroup bg = new ButtonGroup();
    private ButtonGroup dataButtonGroup = new ButtonGroup();

    /** Creates a new instance of HTENavigatorPanel */
    public HTENavigatorPanel(VD_HTE vd) {
        this.vd = vd;

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setOpaque(false);

        // Gap in pixels between stacked widgets, used for every rigid area added below.
        final int PAD = 10;
        Border buttonBorder = BorderFactory.createEtchedBorder();
        // Set the background image
        setBackgroundImage(IconResourcer.getIcon("img/BG_Mail.gif"), 0);
        // PAGE_AXIS stacks the children top to bottom in the order they are added below.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

        add(historyNameLabel);
        historyNameLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(Box.createRigidArea(new Dimension(PAD, PAD)));
        add(historyMenuBar);
        historyMenuBar.setBorder(buttonBorder);
        historyMenuBar.setAlignmentX(Component.LEFT_ALIGNMENT);
        historyMenuBar.add(this.historyMenu);
        // The menu is filled before the bar is sized; the bar's minimum and maximum width are then
        // fixed to the menu's preferred width so BoxLayout does not stretch it across the panel.
        reinitHistoryMenu();
        historyMenuBar.setMaximumSize(new Dimension(historyMenu.getPreferredSize().width, historyMenuBar.getPreferredSize().height));
        historyMenuBar.setMinimumSize(new Dimension(historyMenu.getPreferredSize().width, historyMenuBar.getPreferredSize().height));

        add(Box.createRigidArea(new Dimension(PAD, PAD)));
        add(actionLabel);
        actionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(Box.createRigidArea(new Dimension(PAD, PAD)));
        add(actionButton);
        // The button is the only place here that starts a reload from the UI.
        actionButton.addActionListener(new ActionListener() {

            /** Invoked when an action occurs. */
            public void actionPerformed(ActionEvent e) {
                doReload();
            }
        });
        actionButton.setOpaque(true);
        actionButton.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(Box.createRigidArea(new Dimension(PAD, PAD)));

        // Shared by both checkboxes; every toggle re-checks "By time", so that box cannot stay
        // cleared.
        ChangeListener listener = new ChangeListener() {

            /** Invoked when the target of the listener has changed its state. */
            public void stateChanged(ChangeEvent e) {
                // A time restriction is alwayse used!
                timeRestriction.setSelected(true);
                // Toggling "By data" shows or hides the data scroll pane, whose hidden size
                // override then collapses it to 1x1.
                dataRestrictionScroll.setVisible(dataRestriction.isSelected());
                // reinitLastRestriction ignores the data radio while "By data" is unchecked, so
                // recomputing here attaches or drops the data restriction in the label.
                reinitLastRestriction();
                restrictionPanel.doLayout();
                timeRestictionScroll.doLayout();
            }
        };
        timeRestriction.addChangeListener(listener);
        dataRestriction.addChangeListener(listener);

        add(restrictionsLabel);
        restrictionsLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(Box.createRigidArea(new Dimension(PAD, PAD)));
        add(currentRestrictionLabel);
        actionLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(Box.createRigidArea(new Dimension(PAD, PAD)));
        // restrictionPanel stays empty until init() fills it; the click that follows runs the
        // checkbox listener once, which keeps "By time" selected and hides the data scroll because
        // "By data" starts unchecked.
        add(restrictionPanel);
        // Make the restrictionEditorPanel visible!
        timeRestriction.doClick();
    }

    /** Commit the editing, verify the page and fire the update event */
    public boolean doSave() {

        // Pending edits in the selected page's widgets are committed first so that the
        // verification below sees them.
        VisualForm vf = vd.getSelectedForm();
        if (vf != null) {
            VisualPage vp = vf.getSelectedPage();
            if (vp instanceof HTE_VisualPage) {
                HTE_VisualPage v = (HTE_VisualPage) vp;
                v.commitEditing();
            }
        }

        D_HTE ht = (D_HTE) vd.getDocument();
        // Final verification records problems in the restricted page's error container; any error
        // stops the save here and the update event is not fired.
        ht.fireFinalVerify();
        if (ht.getRestrictedPage().getErrorContainer().hasError()) {
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Cannot send the document - errors found!"), lng("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The update event carries the document and its current restricted page; true means only
        // that the event was fired.
        HTE_UpdateRestrictedDataPageEvent_Asyn event = new HTE_UpdateRestrictedDataPageEvent_Asyn(ht, ht.getRestrictedPage());
        ht.fire(event);
        return true;
    }

    /** Call the save method from the HTE rule and consume the event*/
    public boolean doSaveFinal(KernelEvent e) {

        D_HTE ht = (D_HTE) vd.getDocument();
        // With errors the kernel event is marked consumed before the dialog is shown, and false is
        // returned without running any rule.
        if (ht.getRestrictedPage().getErrorContainer().hasError()) {
            e.consume();
            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Cannot send the document - errors found!"), lng("Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The first rule that is an R_SaveView performs with the same event and true is returned;
        // if the document has no such rule the result is false.
        Enumeration<RuleInterface> enumer = ht.getRules();
        while (enumer.hasMoreElements()) {
            RuleInterface r = enumer.nextElement();
            if (r instanceof R_SaveView) {
                R_SaveView rs = (R_SaveView) r;
                rs.perform(e);
                return true;
            }
        }
        return false;
    }

    /** Reload the current document */
    public void doReload() {
        // Refreshes lastRestriction from the current radio and checkbox state, so the reload uses
        // what is on screen.
        reinitLastRestriction();

        // Commits pending edits so the page's changed flag reflects them before the save prompt
        // below.
        VisualForm vf = vd.getSelectedForm();
        if (vf != null) {
            VisualPage vp = vf.getSelectedPage();
            if (vp instanceof HTE_VisualPage) {
                HTE_VisualPage v = (HTE_VisualPage) vp;
                v.commitEditing();
            }
        }

        D_HTE ht = (D_HTE) vd.getDocument();
        final RestrictedDataPage page = ht.getRestrictedPage();
        // The flag is cleared at the start of each reload attempt, including ones that are later
        // cancelled.
        setSaveUncompleted(false);
        // if the page is changed we will first show a dialog to ask for saving
        if (page != null && page.isChanged() && vd.isShowing()) {
            // CANCEL aborts the reload; YES saves and aborts if doSave reports errors; NO, or
            // closing the dialog (CLOSED_OPTION), goes on and reloads without saving.
            int res = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), lng("Do you want to save your changes first?"), lng("You have changed the data"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (res == JOptionPane.CANCEL_OPTION) {
                return;
            } else if (res == JOptionPane.YES_OPTION) {
                if (!doSave()) {
                    return;
                }
                try { // Give the page some time to save
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                    Logger.getLogger(HTENavigatorPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }


        // With no time radio selected nothing is loaded, and the history, the page and the
        // preferences are left as they were.
        if (lastRestriction == null) {
            return;
        }

        // Entries are compared by toString, so loading a choice already in the history moves it to
        // the end instead of listing it twice.
        Iterator<GUIRestriction> it = lastRestrictions.iterator();
        while (it.hasNext()) {
            GUIRestriction res = it.next();
            if (res.toString().equals(lastRestriction.toString())) {
                it.remove();
            }
        }

        // A clone of the current choice is stored, and that clone's restriction is what the load
        // event carries.
        final GUIRestriction r = (GUIRestriction) lastRestriction.clone();
        lastRestrictions.add(r);
        // We will keep only 10 last restrictions!
        if (lastRestrictions.size() > 10) {
            // New entries are appended, so index 0 is the oldest; with 11 entries after the
            // append, the oldest is dropped and 10 remain.
            lastRestrictions.remove(0);
        }
        // Rebuilds the menu so the choice just loaded appears first.
        reinitHistoryMenu();
        // The page is cleaned on this thread before the load event is queued.
        page.clean();
        // The event is built here but fired on a pool thread, so the load runs after this method
        // has returned.
        HTE_LoadRestrictedDataPageEvent_Asyn event = new HTE_LoadRestrictedDataPageEvent_Asyn(ht, r.getRestriction());
        executor.execute(new Runnable() {

            public void run() {
                ht.fire(event);
            }
        });
        // Persists the updated history and the current choice, and updates vd's title.
        saveToPreferences();
    }


    /**
     * Applies a history or preference entry to the radios: the first TimeRestriction-backed entry
     * whose restriction equals the given one gets its radio selected and a clone of the given
     * restriction, and then any attached data restriction is matched and selected the same way.
     */
    private void setSelectedRestriction(GUIRestriction selected) {
        JRadioButton r = null;
        GUIRestriction found = null;
        Iterator<Map.Entry<GUIRestriction, JRadioButton>> i = radioForRestrictions.entrySet().iterator();
        while (i.hasNext() && found == null) {
            Map.Entry<GUIRestriction, JRadioButton> entry = i.next();
            GUIRestriction g = entry.getKey();
            if ((g.getRestriction() instanceof TimeRestriction) && g.getRestriction().equals(selected.getRestriction())) {
                r = entry.getValue();
                found = g;
            }
        }
        // If no time restriction in the table equals the given one, no radio or checkbox is
        // changed.
        if (r == null) {
            return;
        }
        r.setSelected(true);
        TimeRestriction rest = (TimeRestriction) selected.getRestriction().clone();
        found.setRestriction(rest);
        DataRestriction ddr = rest.getAttachedDataRestriction();
        if (ddr != null) {
            // Checking "By data" runs the checkbox listener, which shows the data scroll pane.
            dataRestriction.setSelected(true);
            // Every registered restriction is compared with equals, time ones included; the loop
            // does not stop at the first match, so each match gets a cloned restriction, its radio
            // selected and a new attached wrapper.
            Iterator<Map.Entry<GUIRestriction, JRadioButton>> itt = radioForRestrictions.entrySet().iterator();
            while (itt.hasNext()) {
                Map.Entry<GUIRestriction, JRadioButton> entry = itt.next();
                GUIRestriction entryRestriction = entry.getKey();
                JRadioButton dr = entry.getValue();
                if (ddr.equals(entryRestriction.getRestriction())) {
                    entryRestriction.setRestriction((DataRestriction) ddr.clone());
                    dr.setSelected(true);
                    // The attached wrapper is a new GUIRestriction from the restriction table,
                    // subscribed to the same change listener as the editor wrappers so its edits
                    // also refresh the label.
                    GUIRestriction arr = vd.getRestrictionTable().createGUIRestrictionFor((DataRestriction) ddr.clone());
                    arr.addChangeListener(guiRestrictionChangeListener);
                    found.setAttachedRestriction(arr);
                }
            }
        } else {
            // Without an attached data restriction the attachment is cleared and "By data" is
            // unchecked, which hides the data scroll pane.
            found.setAttachedRestriction(null);
            dataRestriction.setSelected(false);
        }
        reinitLastRestriction();
    }

    /** Reinit the JMenu with the last used restrictions */
    public void reinitHistoryMenu() {
        // The menu is rebuilt from scratch each time; with no history it shows one placeholder
        // item that has no action.
        historyMenu.removeAll();
        if (lastRestrictions.size() == 0) {
            JMenuItem historyItem = new JMenuItem(lng("No restrictions used yet!"));
            historyMenu.add(historyItem);
        } else {
            // Iterating from the end lists the newest entry first; each item's listener captures
            // its own entry and applies it through setSelectedRestriction.
            for (int i = lastRestrictions.size() - 1; i >= 0; i--) {
                final GUIRestriction r = lastRestrictions.get(i);
                JMenuItem ji = new JMenuItem(r.toString());
                historyMenu.add(ji);
                ji.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ev) {
                        setSelectedRestriction(r);
                    }
                });
            }
        }
    }

    private void initRestrictionPanel() {
        restrictionPanel.setOpaque(false);
        // The checkboxes and scroll panes are added only when the panel is still empty, so calling
        // init() again adds no duplicates.
        if (restrictionPanel.getComponentCount() == 0) {
            restrictionPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            restrictionPanel.setLayout(new BoxLayout(restrictionPanel, BoxLayout.PAGE_AXIS));

            restrictionPanel.add(timeRestriction);
            timeRestriction.setOpaque(false);
            timeRestriction.setAlignmentX(Component.LEFT_ALIGNMENT);

            restrictionPanel.add(timeRestictionScroll);
            timeRestictionScroll.setAlignmentX(Component.LEFT_ALIGNMENT);

            restrictionPanel.add(dataRestriction);
            dataRestriction.setOpaque(false);
            dataRestriction.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

            restrictionPanel.add(dataRestrictionScroll);
            dataRestrictionScroll.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        // With no interval restrictions in vd's table both checkboxes are disabled and hidden,
        // since no restriction can then be chosen.
        Enumeration en = vd.getRestrictionTable().enumerateIntervalRestrictions();
        // Check if we have intervalls
        if (!en.hasMoreElements()) {
            dataRestriction.setEnabled(false);
            timeRestriction.setEnabled(false);
            dataRestriction.setVisible(false);
            timeRestriction.setVisible(false);
        }

        // Both builders return at once if their panel already has children.
        regenerateTimeRestrictionEditorPanel();
        regenerateDataRestrictionEditorPanel();
    }

    private void reinitLastRestriction() {
        GUIRestriction basic = null;
        GUIRestriction data = null;
        // ButtonGroup.getSelection returns the selected radio's model, which is why the lookup map
        // is keyed by ButtonModel.
        ButtonModel dm = bg.getSelection();
        if (dm == null) {
            basic = null;
        } else {
            basic = restrictionsForRadioModel.get(dm);
        }
        // With no time radio selected lastRestriction and the label keep their previous values.
        if (basic == null) {
            return;
        }

        ButtonModel ddm = dataButtonGroup.getSelection();
        // The data radio counts only while "By data" is checked; otherwise the data restriction is
        // detached below.
        if (dataRestriction.isSelected() && ddm != null) {
            data = restrictionsForRadioModel.get(ddm);
        }

        // The selected wrapper itself is not changed; lastRestriction is always a fresh clone with
        // the data clone attached or null.
        GUIRestriction newLastRestriction = (GUIRestriction) basic.clone();
        if (data != null) {
            newLastRestriction.setAttachedRestriction((GUIRestriction) data.clone());
        } else {
            newLastRestriction.setAttachedRestriction(null);
        }
        // Re-rendering is skipped when the label already has text and the new choice has the same
        // toString as the current one, so repeated change events leave lastRestriction as the same
        // object.
        if (!"".equals(currentRestrictionLabel.getText()) && lastRestriction != null && newLastRestriction.toString().equals(lastRestriction.toString())) {
            return;
        }
        lastRestriction = newLastRestriction;

        // The label shows the time restriction in bold on a white table cell and, when a data
        // restriction is attached, that restriction on a following line.
        String html = "<html><table bgcolor=\"#ffffff\"><tr><td>" +
                "&nbsp;&nbsp;<b><font color=\"#000099\">" + lastRestriction.getToString() + "</font></b><p>";
        if (lastRestriction.getAttachedRestriction() != null) {
            html += "&nbsp;&nbsp;<font color=\"#0000CC\">" + lastRestriction.getAttachedRestriction() + "</font></td></tr></table></html>";
        }
        this.currentRestrictionLabel.setText(html);
    }
    /**
     * Shows the editor of the radio that has just been selected and detaches the editors of the
     * other radios in the same panel.
     */
    private ChangeListener restrRadioChangeListener = new ChangeListener() {

        // True when both radios are in the time panel or both are outside it, so time and data
        // radios are handled as two independent sets.
        private boolean radioButtonsComparable(JRadioButton b1, JRadioButton b2) {
            return timeRestrictionEditorPanel.isAncestorOf(b1) == timeRestrictionEditorPanel.isAncestorOf(b2);
        }

        /** Invoked when the target of the listener has changed its state. */
        public void stateChanged(ChangeEvent evt) {
            JRadioButton but = (JRadioButton) evt.getSource();

            // Radio change events also fire on rollover, arming and pressing; only a transition
            // that leaves the button selected is handled.
            if (!but.isSelected()) {
                return;
            }
            if (!but.isEnabled()) {
                but.setEnabled(true);
            }
            // Each editor is attached to, or removed from, its own holder panel from
            // parentsForEditor; an empty holder then reports 1x1 and takes almost no space.
            for (Map.Entry<JRadioButton, JComponent> entry : editorsForRadio.entrySet()) {
                JRadioButton b = entry.getKey();
                JComponent ed = entry.getValue();
                JPanel peditor = parentsForEditor.get(ed);

                if (!radioButtonsComparable(b, but)) {
                    continue;
                }

                if (b == but) {
                    if (ed.getParent() == null) {
                        peditor.add(ed, BorderLayout.CENTER);
                    }
                } else {
                    if (ed.getParent() != null) {
                        ed.getParent().remove(ed);
                    }
                }
                ed.updateUI();
            }
            // The new selection is turned into lastRestriction and shown in the label.
            reinitLastRestriction();
        }
    };
    /**
     * Radio to the editor it shows; filled by both builders and read by the radio change listener.
     */
    private final Map<JRadioButton, JComponent> editorsForRadio = new HashMap<JRadioButton, JComponent>();
    /**
     * Editor to the holder panel it is attached to and detached from.
     */
    private final Map<JComponent, JPanel> parentsForEditor = new HashMap<JComponent, JPanel>();
    /**
     * Radio model to its restriction, because button groups report their selection as a model.
     */
    private final Map<ButtonModel, GUIRestriction> restrictionsForRadioModel = new HashMap<ButtonModel, GUIRestriction>();
    /**
     * Keyed by object identity, so setSelectedRestriction reaches the radio of the exact wrapper
     * registered, whatever equals and hashCode of GUIRestriction do.
     */
    private final Map<GUIRestriction, JRadioButton> radioForRestrictions = new IdentityHashMap<GUIRestriction, JRadioButton>();
    /**
     * Read and written only through the synchronized accessors below.
     */
    private boolean saveUncompleted;

    /**
     * Builds the time panel once: for each interval restriction a gap, its radio in the time
     * group, a gap and a holder panel with its editor, and registers radio, editor, holder and
     * restriction in the four maps.
     */
    void regenerateTimeRestrictionEditorPanel() {
        if (timeRestrictionEditorPanel.getComponentCount() <= 0) {
            final int PAD = 10;
            timeRestrictionEditorPanel.setLayout(new BoxLayout(timeRestrictionEditorPanel, BoxLayout.PAGE_AXIS));
            timeRestrictionEditorPanel.removeAll();

            Enumeration<GUIRestriction> enumer = vd.getRestrictionTable().enumerateIntervalRestrictions();
            while (enumer.hasMoreElements()) {
                timeRestrictionEditorPanel.add(Box.createRigidArea(new Dimension(PAD, PAD)));
                GUIRestriction restr = enumer.nextElement();
                // Edits made in a restriction's editor notify this listener, which refreshes
                // lastRestriction and the label.
                restr.addChangeListener(guiRestrictionChangeListener);
                JRadioButton radio = new JRadioButton(restr.getRadioButtonString());
                bg.add(radio);
                radio.setAlignmentX(Component.LEFT_ALIGNMENT);
                timeRestrictionEditorPanel.add(radio);
                // Removing before adding ensures the radio holds the listener only once.
                radio.removeChangeListener(restrRadioChangeListener);
                radio.addChangeListener(restrRadioChangeListener);

                JComponent editor = restr.getEditor();
                // A restriction without an editor gets an empty horizontal box, so the maps and
                // holder panel always have a component to work with.
                if (editor == null) {
                    editor = Box.createHorizontalBox();
                }
                timeRestrictionEditorPanel.add(Box.createRigidArea(new Dimension(PAD, PAD)));
                editor.setAlignmentX(Component.LEFT_ALIGNMENT);
                // The holder reports its editor's sizes while the editor is attached and 1x1 once
                // it is detached, so unselected entries collapse.
                JPanel pEditor = new JPanel() {

                    @Override
                    public Dimension getMaximumSize() {
                        if (getComponentCount() == 0) {
                            return new Dimension(1, 1);
                        }
                        return ((JComponent) getComponent(0)).getMaximumSize();
                    }

                    @Override
                    public Dimension getPreferredSize() {
                        if (getComponentCount() == 0) {
                            return new Dimension(1, 1);
                        }
                        return ((JComponent) getComponent(0)).getPreferredSize();
                    }
                };
                pEditor.setAlignmentX(Component.LEFT_ALIGNMENT);
                pEditor.setLayout(new BorderLayout());
                pEditor.add(editor, BorderLayout.CENTER);
                timeRestrictionEditorPanel.add(pEditor);
                parentsForEditor.put(editor, pEditor);
                editorsForRadio.put(radio, editor);
                restrictionsForRadioModel.put(radio.getModel(), restr);
                radioForRestrictions.put(restr, radio);
                restr.getEditor();
            }
            // Glue at the end keeps the entries packed at the top of the panel.
            timeRestrictionEditorPanel.add(Box.createVerticalGlue());
        }
    }

    /**
     * Same construction as the time panel, but for data restrictions and with the data button
     * group.
     */
    void regenerateDataRestrictionEditorPanel() {
        if (dataRestrictionEditorPanel.getComponentCount() <= 0) {
            final int PAD = 10;
            dataRestrictionEditorPanel.setLayout(new BoxLayout(dataRestrictionEditorPanel, BoxLayout.Y_AXIS));
            dataRestrictionEditorPanel.removeAll();

            Enumeration<GUIRestriction> enumer = vd.getRestrictionTable().enumerateDataRestrictions();
            // With no data restrictions the panel and the "By data" checkbox are hidden and the
            // checkbox cleared, so no data restriction can be attached; the glue is still added
            // below, so later calls find the panel non-empty and skip rebuilding.
            if (!enumer.hasMoreElements()) {
                dataRestrictionEditorPanel.setVisible(false);
                dataRestriction.setSelected(false);
                dataRestriction.setVisible(false);
            } else {
                while (enumer.hasMoreElements()) {
                    dataRestrictionEditorPanel.add(Box.createRigidArea(new Dimension(PAD, PAD)));
                    GUIRestriction restr = enumer.nextElement();
                    restr.addChangeListener(guiRestrictionChangeListener);
                    JRadioButton radio = new JRadioButton(restr.getRadioButtonString());
                    dataButtonGroup.add(radio);
                    radio.setAlignmentX(Component.LEFT_ALIGNMENT);
                    dataRestrictionEditorPanel.add(radio);
                    radio.removeChangeListener(restrRadioChangeListener);
                    radio.addChangeListener(restrRadioChangeListener);

                    JComponent editor = restr.getEditor();
                    if (editor == null) {
                        editor = Box.createHorizontalBox();
                    }
                    dataRestrictionEditorPanel.add(Box.createRigidArea(new Dimension(PAD, PAD)));
                    editor.setAlignmentX(Component.LEFT_ALIGNMENT);
                    JPanel pEditor = new JPanel() {

                        @Override
                        public Dimension getMaximumSize() {
                            if (getComponentCount() == 0) {
                                return new Dimension(1, 1);
                            }
                            return ((JComponent) getComponent(0)).getMaximumSize();
                        }

                        @Override
                        public Dimension getPreferredSize() {
                            if (getComponentCount() == 0) {
                                return new Dimension(1, 1);
                            }
                            return ((JComponent) getComponent(0)).getPreferredSize();
                        }
                    };
                    pEditor.setAlignmentX(Component.LEFT_ALIGNMENT);
                    pEditor.setLayout(new BorderLayout());
                    pEditor.add(editor, BorderLayout.CENTER);
                    dataRestrictionEditorPanel.add(pEditor);
                    parentsForEditor.put(editor, pEditor);
                    editorsForRadio.put(radio, editor);
                    restrictionsForRadioModel.put(radio.getModel(), restr);
                    radioForRestrictions.put(restr, radio);
                    restr.getEditor();
                }
            }
            dataRestrictionEditorPanel.add(Box.createVerticalGlue());
        }
    }

    /**
     * The restriction panels must exist before setSelectedRestriction runs, because it searches
     * the maps that the panel builders fill; preferences supply both the history and
     * lastRestriction.
     */
    public void init() {
        initRestrictionPanel();
        loadFromPreferences();
        if (lastRestriction != null) {
            setSelectedRestriction(lastRestriction);
        }
        updateTitle();
    }

    /**
     * Any suffix starting at the "  -> " marker is removed and the current choice appended, e.g.
     * "Sales  -> Week 3 " becomes "Sales  -> Month 1 "; with no choice vd's title is not set.
     */
    private void updateTitle() {
        String title = vd.getTitle();
        int lastRest = title.indexOf("  -> ");
        if (lastRest >= 0) {
            title = title.substring(0, lastRest);
        }
        if (lastRestriction != null) {
            String title1 = lastRestriction.toString();
            vd.setTitle(title + "  -> " + title1 + " ");
        }
    }

    public void saveToPreferences() {
        // The key is the string of vd's runtime class, so all panels for views of the same class
        // share one preferences entry.
        String id = vd.getClass().toString();
        vd.getRestrictionTable().saveGUIRestrictionsToPreferences(id);
        AppsPreferences prefs = AppsPreferences.getInstance("remoteprefs");
        AppPrefs local = prefs.getAppPrefsFor(id);
        // Each history entry's restriction is Java-serialized under "arestriction++" followed by
        // its index, oldest at 0; a failed entry is logged and the loop goes on.
        for (int i = 0; i < lastRestrictions.size(); i++) {
            GUIRestriction gr = lastRestrictions.get(i);
            AbstractRestriction arest = gr.getRestriction();
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                ObjectOutputStream oo = new ObjectOutputStream(bo);
                oo.writeObject(arest);
                oo.close();
                byte[] b = bo.toByteArray();
                local.putValue("arestriction++" + i, b);
            } catch (IOException e) {
                Logger.getLogger(HTENavigatorPanel.class.getName()).log(Level.SEVERE, null, e);
            }

        }
        // The current choice is recomputed before it is stored; with none selected the title and
        // the single-choice key are left untouched.
        reinitLastRestriction();
        if (lastRestriction == null) {
            return;
        }

        updateTitle();


        AbstractRestriction arest = lastRestriction.getRestriction();
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(arest);
            oo.close();
            byte[] b = bo.toByteArray();
            // The current choice is written under the key without an index only when its
            // serialized form is at most 8192 bytes; larger data produces a warning and no write.
            if (b.length > 8192) {
                DebugOutput.warning("Cannot store the session for " + getClass() + " - too huge persistent data!");
            } else {
                local.putValue("arestriction++", b);
            }
        } catch (IOException e) {
            Logger.getLogger(HTENavigatorPanel.class.getName()).log(Level.SEVERE, null, e);
        }


    }

    public void loadFromPreferences() {
        AppsPreferences prefs = AppsPreferences.getInstance("remoteprefs");
        AppPrefs local = prefs.getAppPrefsFor(vd.getClass().toString());
        // Reads history keys with indexes 0, 1, 2 and so on until one is missing, e.g. keys 0 and
        // 1 present give two entries, then the unindexed key is read as the last choice.
        int i = 0;
        lastRestrictions.clear();
        try {
            while (true) {
                byte[] b = (byte[]) local.getValue("arestriction++" + i);
                if (b == null) {
                    byte[] bytes = (byte[]) local.getValue("arestriction++");
                    if (bytes == null) {
                        break;
                    }
                    ByteArrayInputStream bo = new ByteArrayInputStream(bytes);
                    ObjectInputStream oo = new ObjectInputStream(bo);
                    AbstractRestriction arest = (AbstractRestriction) oo.readObject();
                    oo.close();
                    GUIRestriction lastR = vd.getRestrictionTable().createGUIRestrictionFor(arest);
                    // The stored last choice is accepted only when its wrapper is a root
                    // restriction; otherwise lastRestriction keeps its previous value.
                    if (lastR.isRootRestriction()) {
                        lastRestriction = lastR;
                    }
                    break;
                }
                i++;
                ByteArrayInputStream bo = new ByteArrayInputStream(b);
                ObjectInputStream oo = new ObjectInputStream(bo);
                AbstractRestriction arest = (AbstractRestriction) oo.readObject();
                oo.close();
                // Each stored restriction is cloned and wrapped by vd's restriction table, so
                // history entries use the same wrapper type as the radios.
                GUIRestriction gr = vd.getRestrictionTable().createGUIRestrictionFor((AbstractRestriction) arest.clone());
                lastRestrictions.add(gr);
            }
        } catch (IOException e) {
            Logger.getLogger(HTENavigatorPanel.class.getName()).log(Level.SEVERE, null, e);
        } catch (ClassNotFoundException e) {
            Logger.getLogger(HTENavigatorPanel.class.getName()).log(Level.SEVERE, null, e);
        }
        reinitHistoryMenu();
    }

    /**
     * The change is posted to the Swing event thread, so this can be called from any thread, and
     * the button updates only later.
     */
    synchronized void enableActionButton() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                actionButton.setEnabled(true);
            }
        });
    }

    /**
     * Posted to the event thread like enableActionButton, so a disable and a later enable run in
     * the order they were posted.
     */
    synchronized void disableActionButton() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                actionButton.setEnabled(false);
            }
        });
    }

    /**
     * Synchronized together with the getter so threads other than the Swing thread see the latest
     * value.
     */
    synchronized void setSaveUncompleted(boolean uncompleted) {
        saveUncompleted = uncompleted;
    }

    synchronized boolean isSaveUncompleted() {
        return saveUncompleted;
    }

    @Override
    public void applyComponentOrientation(ComponentOrientation orientation) {
        // Editors of unselected radios are detached from the panel, so the super call would miss
        // them; each registered editor gets the orientation directly first.
        Iterator<GUIRestriction> it = restrictionsForRadioModel.values().iterator();
        while (it.hasNext()) {
            GUIRestriction restrinction = it.next();
            JComponent c = restrinction.getEditor();
            if (c != null) {
                c.applyComponentOrientation(orientation);
            }
        }
        super.applyComponentOrientation(orientation);
    }

    /**
     * Restriction editors notify through this listener; the refresh is posted to the Swing event
     * thread, so it runs after the current event and may be triggered from any thread.
     */
    private ChangeListener guiRestrictionChangeListener = new ChangeListener() {

        /** Invoked when the target of the listener has changed its state. */
        public void stateChanged(ChangeEvent evt) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    reinitLastRestriction();
                }
            });
        }
    };

    /**
     * Translates the text under the domain "hte"; every label and dialog text in this panel goes
     * through it.
     */
    public String lng(String toTranslate) {
        return so.i18n.IntlObj.createMessage("hte", toTranslate);
    }
}
