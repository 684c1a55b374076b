/*
 * A modal prompt that asks for an hour interval from 1 to 24. Each showDialog call rebuilds the
 * panel and combo box in static fields, preselects the interval stored in the view's options, and
 * shows an OK/Cancel dialog. It then saves the selected hour in a static field that getHourChoosed
 * returns. Because all state is static, the last call's choice is the one read.
 */
package so.hte.client;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import so.i18n.IntlObj;
import so.swing.KComboBox;
import so.swing.KOptionPane;

/**
 * View interval choose box
 */
public class TimeIntervalViewDialog {

    private static KComboBox hours;
    private static JPanel messagePanel;
    private static int iHourChoosed = 0;
    
    private TimeIntervalViewDialog() {}

    public static int showDialog(Frame parent, VD_HTE vd) {
        int iResult;
        initGUI();
        setDefaults(vd);
        iResult = KOptionPane.showConfirmDialog(parent, messagePanel, lng("Choose"), JOptionPane.OK_CANCEL_OPTION);
        // The selection is stored whether the user pressed OK or Cancel, so callers must check the
        // returned option. A selection always exists because initGUI selects index 0.
        Integer value = (Integer) hours.getSelectedItem();
        iHourChoosed = value.intValue();
        return iResult;
    }

    public static int getHourChoosed(){
        return iHourChoosed;
    }

    private static void initGUI() {
        messagePanel = new JPanel();
        // Row 0 holds the prompt across two columns. Row 1 holds the label on the west of column 0
        // and the combo in column 1, which get 40 and 60 parts of the extra width.
        GridBagLayout layout = new GridBagLayout();
        messagePanel.setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();
        JLabel description = new JLabel(lng("Choose time interval:"));
        JPanel labelPanel = new JPanel(new FlowLayout());
        labelPanel.add(description);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(10, 20, 10, 20);
        c.weightx = 100d;
        c.weighty = 30d;
        layout.setConstraints(labelPanel, c);
        messagePanel.add(labelPanel);

        JLabel hourLabel = new JLabel(lng("By hours"));
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 20, 10, 20);
        c.weightx = 40d;
        c.weighty = 35d;
        layout.setConstraints(hourLabel, c);
        messagePanel.add(hourLabel);

        hours = new KComboBox(getValues().toArray());
        hours.setSelectedIndex(0);
        c.gridx = 1;
        c.gridy = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 10, 20);
        c.weightx = 60d;
        c.weighty = 35d;
        layout.setConstraints(hours, c);
        messagePanel.add(hours);
    }

    private static void setDefaults(VD_HTE vd) {
        int iHInterval = vd.getViewOptions().getHourIntervalChoosed();
        // A stored value of 6 preselects 6, while 0, the unset value, leaves the default first
        // item, 1.
        if (iHInterval > 0) {
            hours.setSelectedItem(new Integer (iHInterval));
        }
    }

    private static List<Integer> getValues() {
        List<Integer> result = new ArrayList<Integer>();
        for (int i = 1; i <= 24; ++i) {
            result.add(i);
        }
        return result;
    }

    public static String lng(String toTranslate) {
        return IntlObj.createMessage("hte", toTranslate);
    }
}
