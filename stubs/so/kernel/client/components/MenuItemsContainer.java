/* Stand-in for the SO kernel framework (not the product): one menu entry that creates menus and items. */
package so.kernel.client.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A menu entry (label, icon, action command). The menus and items it creates carry the action command,
 * fire the listeners added here, and follow setVisible/setEnabled, also when created before the call.
 */
public class MenuItemsContainer {

    private final String label;
    private final Icon icon;
    private final String actionCommand;
    private final List<ActionListener> listeners = new ArrayList<ActionListener>();
    private final List<JMenuItem> created = new ArrayList<JMenuItem>();
    private boolean visible = true;
    private boolean enabled = true;

    public MenuItemsContainer(String label, Icon icon, String actionCommand) {
        this.label = label;
        this.icon = icon;
        this.actionCommand = actionCommand;
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }

    /** An empty menu titled with the label. */
    public JMenu createMenu() {
        return init(new JMenu(label));
    }

    public JMenuItem createMenuItem() {
        return init(new JMenuItem(label));
    }

    /** A check box item, already selected when asked. */
    public JCheckBoxMenuItem createCheckBoxMenuItem(boolean selected) {
        JCheckBoxMenuItem item = init(new JCheckBoxMenuItem(label));
        item.setSelected(selected);
        return item;
    }

    public void setVisible(boolean b) {
        visible = b;
        for (JMenuItem item : created) {
            item.setVisible(b);
        }
    }

    public void setEnabled(boolean b) {
        enabled = b;
        for (JMenuItem item : created) {
            item.setEnabled(b);
        }
    }

    private <T extends JMenuItem> T init(T item) {
        if (icon != null) {
            item.setIcon(icon);
        }
        item.setActionCommand(actionCommand);
        item.setVisible(visible);
        item.setEnabled(enabled);
        item.addActionListener((ActionEvent e) -> {
            for (ActionListener l : new ArrayList<ActionListener>(listeners)) {
                l.actionPerformed(e);
            }
        });
        created.add(item);
        return item;
    }
}
