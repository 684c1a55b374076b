/*
 * Edits a time restriction counted from the present, such as the last or next few days, with one
 * spinner limited to 0–99 between a direction label and a unit label. Subclasses give the two
 * labels and may change how the count maps to the restriction's interval. Changes to the spinner's
 * text go to updateAbstract, which stores the parsed count and fires a change event. updateClient
 * moves the interval back into the spinner.
 */
package so.hte.client.restrictions;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import so.hte.AbstractRestriction;
import so.hte.TimeRestrictionFromPresent;
import so.hte.client.VD_HTE;

public abstract class GUIRestrictionIntervalFromNow extends GUIRestriction {
	/**
	 * Range 0 to 99, starting at 0 until the constructor's updateClient loads the restriction's
	 * count.
	 */
	private SpinnerModel model = new SpinnerNumberModel(0, 0, 99, 1);
	
	private JSpinner countSpinner = new JSpinner(model);
	private final ChangeEvent evt = new ChangeEvent(this);
	
	private JComponent panel;
	/** The restriction whose editor this is: a copy shares it and must never rewrite it. */
	private final GUIRestriction editorOwner = this;
	
	public GUIRestrictionIntervalFromNow(VD_HTE vdhte, AbstractRestriction restr) {
		super(vdhte, restr);
		updateClient();
	}

	protected abstract String getMetric(); 
	protected abstract String getTimeDirection();
	
	/**
	 * Propagate value from GUI component to restriction.
	 */
	public void updateAbstract() {
		// Reads the text field rather than the model, so typed digits apply before the spinner
		// commits. Blank text returns without an event, while unparsable text is printed and still
		// fires one.
		String s = getTextField(countSpinner).getText();
		if (s == null) return;
		s = s.trim();
		if (s.length() == 0) return;
		try {
			int i = Integer.parseInt(s);
			setAbstractCount(i);
		} catch (NumberFormatException e) {
			System.out.println(e.toString());
		}
		fireChangeEvent(evt);
	}
	
	protected int getAbstractCount() {
		int i = ((TimeRestrictionFromPresent)getRestriction()).getInterval();
		return i;
	}
	
	protected void setAbstractCount(int i) {
		((TimeRestrictionFromPresent)getRestriction()).setInterval(i);
	}

	/**
	 * Propagate value from restriction to GUI component.
	 */
	public void updateClient() {
		// Field initializers run before the constructor body, so editorOwner is already set when
		// the constructor calls this method.
		if (editorOwner != this) return;
		int i = getAbstractCount();
		countSpinner.getModel().setValue(new Integer(i));
	}

	public JComponent getEditor() {
		if (panel != null) return panel;
		panel = new JPanel();
		panel.setBorder(new EmptyBorder(1, 30, 15, 1));
		JLabel time = new JLabel(getTimeDirection());
		JLabel metric = new JLabel(getMetric());
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		panel.add(time);
		panel.add(countSpinner);
		countSpinner.setVisible(true);
		// The "#" pattern shows whole numbers without grouping. The listener below is added to
		// this editor's text field, so it must come after setEditor.
		countSpinner.setEditor(new JSpinner.NumberEditor(countSpinner, "#"));
		JFormattedTextField ftf = getTextField(countSpinner);
		ftf.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				updateAbstract();
			}

			public void removeUpdate(DocumentEvent e) {
				updateAbstract();
			}

			public void changedUpdate(DocumentEvent e) {
				updateAbstract();
			}
		});
		ftf.setColumns(2);
		ftf.setHorizontalAlignment(JTextField.RIGHT);
		countSpinner.setMaximumSize(new Dimension(20, 21));
		countSpinner.setEnabled(true);
		panel.add(metric);
		panel.add(Box.createHorizontalGlue());
		return panel;
	}
	
	public JFormattedTextField getTextField(JSpinner spinner) {
	    JComponent editor = spinner.getEditor();
	    if (editor instanceof JSpinner.DefaultEditor) {
	        return ((JSpinner.DefaultEditor)editor).getTextField();
	    } else {
	        System.err.println("Unexpected editor type: "
	                           + spinner.getEditor().getClass()
	                           + " isn't a descendant of DefaultEditor");
	        return null;
	    }
	}
	
	public String getToString() {
		return getTimeDirection()+" "+getAbstractCount()+" "+getMetric();
	}
}
