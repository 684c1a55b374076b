package so.hte.client.restrictions;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import so.hte.IntervalRestriction;
import so.hte.client.VD_HTE;

/**
 * Time interval restriction: start and end date fields in the given date pattern.
 * An empty end means an open interval.
 */
public class GUIRestrictionTimeInterval extends GUIRestriction {
	private final String datePattern;
	private final ChangeEvent evt = new ChangeEvent(this);

	private JPanel panel;
	private JTextField startField;
	private JTextField endField;
	private boolean updating;
	/** The restriction whose editor this is: a copy shares it and must never rewrite it. */
	private final GUIRestriction editorOwner = this;

	public GUIRestrictionTimeInterval(VD_HTE vdhte, IntervalRestriction restr, String datePattern) {
		super(vdhte, restr);
		this.datePattern = datePattern;
	}

	private IntervalRestriction getInterval() {
		return (IntervalRestriction)getRestriction();
	}

	public JComponent getEditor() {
		if (panel != null) return panel;
		panel = new JPanel();
		panel.setBorder(new EmptyBorder(1, 30, 15, 1));
		panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
		startField = createField();
		endField = createField();
		panel.add(new JLabel(lng("Start time") + " "));
		panel.add(startField);
		panel.add(new JLabel(" " + lng("End time") + " "));
		panel.add(endField);
		panel.add(Box.createHorizontalGlue());
		updateClient();
		return panel;
	}

	private JTextField createField() {
		JTextField field = new JTextField(datePattern.length());
		field.setToolTipText(datePattern);
		field.setMaximumSize(field.getPreferredSize());
		field.getDocument().addDocumentListener(new DocumentListener() {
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
		return field;
	}

	/**
	 * Propagate the typed dates to the restriction: an empty field gives null,
	 * a text that is not a date in the pattern keeps the previous date.
	 */
	public void updateAbstract() {
		if (panel == null || updating) return;
		IntervalRestriction r = getInterval();
		Date start = parse(startField, r.getStartDate());
		Date end = parse(endField, r.getEndDate());
		r.setStartDate(start);
		r.setEndDate(end);
		fireChangeEvent(evt);
	}

	private Date parse(JTextField field, Date previous) {
		String s = field.getText().trim();
		Date d = null;
		if (s.length() > 0) {
			SimpleDateFormat format = new SimpleDateFormat(datePattern);
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			d = format.parse(s, pos);
			if (pos.getIndex() != s.length()) d = null;
		}
		boolean ok = s.length() == 0 || d != null;
		return ok && !s.equals(format(previous)) ? d : previous; // an unchanged text keeps the date's seconds
	}

	/**
	 * Propagate the restriction's dates to the fields.
	 */
	public void updateClient() {
		if (panel == null || editorOwner != this) return;
		updating = true;
		try {
			startField.setText(format(getInterval().getStartDate()));
			endField.setText(format(getInterval().getEndDate()));
		} finally {
			updating = false;
		}
	}

	private String format(Date d) {
		return d == null ? "" : new SimpleDateFormat(datePattern).format(d);
	}

	public String getRadioButtonString() {
		return lng("Was valid in the time interval");
	}

	public String getToString() {
		return getRadioButtonString() + " " + name(getInterval().getStartDate()) + " - " + name(getInterval().getEndDate());
	}

	private String name(Date d) {
		return d == null ? "..." : format(d);
	}
}
