/*
 * Builds the editor for a data restriction: each column restriction with external parameters
 * becomes a row of labels cut from its translated name at each "?", with an input widget for each
 * parameter in place of the marks. Each widget is owned by a ColumnRestrictionConnector, cached by
 * column and parameter index, which wraps a DataField and a visual facet chosen by the column
 * type. Facet edits flow through the connector into the column restriction and fire a change
 * event, and updateClient pushes restriction values back into every facet. Rows are sized to a
 * shared width capped at 320 pixels.
 */
package so.hte.client.restrictions;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyVetoException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import so.hte.ChangeableColumnRestriction;
import so.hte.ColumnRestriction;
import so.hte.D_HTE;
import so.hte.DataRestriction;
import so.hte.client.VD_HTE;
import so.i18n.IntlObj;
import so.kernel.client.FormatDictionary;
import so.kernel.core.DataField;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.kernel.core.client.facets.TextDocument;
import so.kernel.core.client.facets.VisualFacetDecimalNumberFormated;
import so.kernel.core.client.facets.VisualFacetEditableCalendarChooser;
import so.kernel.core.client.facets.VisualFacetJComboBox;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.kernel.core.format.TextPatternFormatter;
import so.swing.KComboBox;
import so.swing.KPopupBox;
import so.util.HashMapInt;

public class GUIRestrictionData extends GUIRestriction {
	private JPanel basePanel;
	/**
	 * Keyed by the column number shifted left 8 bits, XOR the parameter index. The map stays empty
	 * until getEditor runs, so updateClient and updateAbstract do nothing before that.
	 */
	private HashMapInt<ColumnRestrictionConnector> connectors = new HashMapInt<ColumnRestrictionConnector>(); 
	
	public GUIRestrictionData(VD_HTE hte, DataRestriction r) {
		super(hte, r);
	}

	/**
	 * @return radio button string as IntlObj translation
	 */
	public String getRadioButtonString() {
		IntlObj humanName = ((DataRestriction)getRestriction()).getHumanName();
		return humanName.getTranslation();
	}

	public JComponent getEditor() {
		DataRestriction rest = (DataRestriction)getRestriction();
		// Built once; later calls return the same panel and its connectors.
		if (basePanel != null) return basePanel;
		basePanel = new JPanel();
		basePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
		basePanel.setLayout(new BoxLayout(basePanel, BoxLayout.Y_AXIS));
		int[] sorted = rest.getRestrictedColumnNumberOrder();
		List<JPanel> hPanels = new ArrayList<JPanel>();
		int maxPreferred = 0;
		int maxMax = 0;
		//Iterate through available restrictions and create their editor
		for (int i = 0; i < sorted.length; i++) {
			ColumnRestriction cr = rest.getColumnRestriction(sorted[i]);
			// Columns without external parameters get no row, nor do columns that are not
			// changeable or have no human name.
			if (cr.getExternalParameterNumber() == 0) continue;
			if (cr instanceof ChangeableColumnRestriction) {
				ChangeableColumnRestriction r = (ChangeableColumnRestriction)cr;
				if (r != null) {
					IntlObj humanName = r.getHumanName();
					if (humanName == null) continue;
					String name = " "+humanName.getTranslation();
					// The space-prefixed name is split on literal question marks. For " from ? to
					// ?" the pieces are " from " and " to ", giving label, editor, label, editor,
					// since split drops the trailing empty piece.
					String[] sub = name.split("\\Q?\\E");
					JPanel hPanel = new JPanel();
					hPanel.setLayout(new BoxLayout(hPanel, BoxLayout.X_AXIS));
					hPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
					hPanels.add(hPanel);
					if (sub.length > 0) {
						for (int q = 0; q < sub.length; q++) {
							JLabel label = new JLabel(sub[q]);
							label.setAlignmentX(Component.LEFT_ALIGNMENT);
							hPanel.add(label);
							// Only as many editors are placed as the restriction has parameters;
							// pieces beyond that count stay plain labels, and only rows that got
							// an editor get the border.
							if (q < r.getExternalParameterNumber()) {
								ColumnRestrictionConnector connector = getColumnRestrictionConnector(sorted[i], r, q);
								hPanel.add(connector.getEditor());
								hPanel.setBorder(new EmptyBorder(1, 19, 15, 30));
							}
						}
					}
					if (hPanel.getPreferredSize().width > maxPreferred) maxPreferred = hPanel.getPreferredSize().width;
					if (hPanel.getMaximumSize().width > maxMax) maxMax = hPanel.getMaximumSize().width;
				}
			}
		}
		// The shared maximum width is capped at 320, which also replaces zero, and a preferred
		// width above the cap becomes 319. For example, rows preferring 400 and 250 pixels all get
		// preferred 319 and maximum 320.
		if (maxMax > 320 || maxMax == 0) {
			maxMax = 320;
		}
		if (maxMax < maxPreferred) {
			maxPreferred = maxMax - 1;
		}
		// Every row gets the same preferred and maximum width so the rows line up in the vertical
		// box.
		for (int i = 0; i < hPanels.size(); i++) {
			JComponent panel = hPanels.get(i);
			panel.setPreferredSize(new Dimension(maxPreferred, panel.getPreferredSize().height));
			panel.setMaximumSize(new Dimension(maxMax, panel.getMaximumSize().height));
			basePanel.add(panel);
		}
		
		// Fills the newly created facets with the restriction's current parameter values.
		updateClient();
		return basePanel;
	}

	public void updateAbstract() {
		for (ColumnRestrictionConnector con : connectors.values()) {
			con.updateAbstract();
		}
	}

	public void updateClient() {
		for (ColumnRestrictionConnector con : connectors.values()) {
			con.updateClient();
		}
	}
	
	public String getToString() {
		return getRestriction().toString();
	}
	
	public ColumnRestrictionConnector getColumnRestrictionConnector(int columnIndex, ChangeableColumnRestriction r, int externalParameterIndex) {
		// Example: column 3 and parameter 1 give 768 ^ 1 = 769; keys stay distinct while the
		// parameter index is below 256.
		int val = (columnIndex << 8)^ externalParameterIndex;
		ColumnRestrictionConnector connector = connectors.get(val);
		if (connector == null) {
			connector = new ColumnRestrictionConnector(columnIndex, r, externalParameterIndex);
			connectors.put(val, connector);
		}
		return connector;
	}

	/**
	 * This is class which implements connection between
	 * client components as AbstractVisualFacet and restrictions.
	 * Connection is "firm", editor values with pointer to connector of column
	 * restriction, and nothing else.
	 *
	 */
	public class ColumnRestrictionConnector {
		private int columnNumber;
		private int externalParameterIndex;
		
		private JComponent component;
		private int type;
		private DataField field = null;
		private AbstractVisualFacet<?> facet = null;
		private JComponent editor = null;
		
		/**
		 * The restriction argument is not stored; getColumnRestriction looks it up again on each
		 * call.
		 */
		ColumnRestrictionConnector(int columnNumber, ChangeableColumnRestriction restriction, int externalParameterIndex) {
			this.columnNumber = columnNumber;
			this.externalParameterIndex = externalParameterIndex;
		}
		
		public ChangeableColumnRestriction getColumnRestriction() {
			// Reads through the outer object's current restriction, so after setRestriction
			// replaces it, the connector edits the new one.
			DataRestriction d = (DataRestriction)getRestriction();
			return (ChangeableColumnRestriction)d.getColumnRestriction(columnNumber);
		}
		
		public boolean equals(Object obj) {
			if (!(obj instanceof ColumnRestrictionConnector)) return false;
			ColumnRestrictionConnector crc = (ColumnRestrictionConnector)obj;
			return crc.columnNumber == columnNumber && crc.externalParameterIndex == externalParameterIndex;
		}
		
		public int hashCode() {
			// Same formula as the key in the connectors map.
			return (columnNumber << 8) ^ externalParameterIndex;
		}
		
		/**
		 * Propagate value from restriction to GUI component.
		 */
		private void updateClient() {
			// Needs getEditor to have run first, since facet is created there.
			Object value = getColumnRestriction().getExternalParameter(externalParameterIndex);
			((AbstractVisualFacet)facet).setValue(value);
		}
		
		/**
		 * Propagate value from GUI component to restriction.
		 */
		private void updateAbstract() {
			// Takes the DataField content the facet has just written, then fires one change event
			// with the outer GUIRestrictionData as source.
			getColumnRestriction().setExternalParameter(externalParameterIndex, field.getContent());
			System.out.println(getColumnRestriction().getExternalParameter(externalParameterIndex));
			fireChangeEvent(new javax.swing.event.ChangeEvent(GUIRestrictionData.this));
		}
		
		private void initTextEditor(VD_HTE vd) {
			String pattern = (String)vd.getColumnFormatPatternAt(columnNumber);
			TextPatternFormatter format = FormatDictionary.getInstance().getTextFormat(pattern);
			JTextField textField = new JTextField();
			this.component = textField;
			// The anonymous facet runs updateAbstract after each of its own data updates, so every
			// committed edit reaches the restriction; the numeric, date and choice editors do the
			// same.
			this.facet = new VisualFacetJTextField<JTextField>(
					field, textField, new TextDocument(format), true) {
				protected void updateData() {
					super.updateData();
					ColumnRestrictionConnector.this.updateAbstract();
				}
			};
			this.facet.dataGUIInit();
			textField.setColumns(pattern.length());
			// Width is 30 pixels per pattern character, so a 6-character pattern gives 180 pixels.
			textField.setMaximumSize(new Dimension(30*pattern.length(), textField.getMaximumSize().height));
			textField.setPreferredSize(new Dimension(30*pattern.length(), textField.getPreferredSize().height));
		}
		
		private void initNumericEditor(VD_HTE vd) {
			String pattern = (String)vd.getColumnFormatPatternAt(columnNumber);
			DecimalFormat format = FormatDictionary.getInstance().getNumericFormat(pattern);
			JTextField textField = new JTextField();
			this.component = textField;
			this.facet = new VisualFacetDecimalNumberFormated<JTextField>(field, textField, format) {
				protected void updateData() {
					super.updateData();
					ColumnRestrictionConnector.this.updateAbstract();
				}
			};
			this.facet.dataGUIInit();
			textField.setColumns(pattern.length());
			textField.setMaximumSize(new Dimension(30*pattern.length(), textField.getMaximumSize().height));
			textField.setPreferredSize(new Dimension(30*pattern.length(), textField.getPreferredSize().height));
		}
		
		private void initDateEditor(VD_HTE vd) {
			String pattern = (String)vd.getColumnFormatPatternAt(columnNumber);
			KPopupBox dateBox = new KPopupBox();
			this.component = dateBox;
			this.facet = new VisualFacetEditableCalendarChooser(field, dateBox, pattern, false) {
				protected void updateData() {
					super.updateData();
					ColumnRestrictionConnector.this.updateAbstract();
				}
			};
			this.facet.dataGUIInit();
		}
		
		private void initChoiceEditor(VD_HTE vd) {
			// For choice columns the format pattern is a list holding the value array at index 0
			// and the display-name array at index 1.
			List<Object> pattern = (List<Object>)vd.getColumnFormatPatternAt(columnNumber);
			Object[] values = (Object[])pattern.get(0);
			Object[] names = (Object[])pattern.get(1);
			JComboBox combo = new KComboBox();
			this.component = combo;
			combo.setBorder(BorderFactory.createEmptyBorder());
			this.facet = new VisualFacetJComboBox<JComboBox>(field, combo, values, (String[])names) {
				protected void updateData() {
					super.updateData();
					ColumnRestrictionConnector.this.updateAbstract();
				}
			};
			int patLength = 0;
			// Width comes from the longest value's string form: values 1, 10 and 100 give 3
			// characters and 90 pixels.
			for (int i = 0; i < values.length; i++) {
				if (patLength < (""+values[i]).length()) {
					patLength = (""+values[i]).length(); 
				}
			}
			
			combo.setMaximumSize(new Dimension(30*patLength, combo.getMaximumSize().height));
			combo.setPreferredSize(new Dimension(30*patLength, combo.getPreferredSize().height));
			
			this.facet.dataGUIInit();
		}
		
		public JComponent getEditor() {
			// Built once per connector; the DataField named after the column is shared between the
			// facet and updateAbstract.
			if (editor != null) return editor;
			editor = new JPanel();
			
			VD_HTE vd = getVD_HTE();
			D_HTE doc = vd.get_D_HTE();
			doc.getRestrictedPage();
			this.field = new DataField(vd.getColumnNameAt(columnNumber)) {
				public synchronized void setContent(VisualFacet<?> f, Object value) throws PropertyVetoException {
					super.setContent(f, value);
				}
			};
			this.type = vd.getColumnTypesAt(columnNumber);
			
			// The column type picks the widget, each init method sets component and facet, and any
			// other type raises AssertionError.
			switch(type) {
			case VD_HTE.NUMERIC_TYPE:
				initNumericEditor(vd);
				break;
			case VD_HTE.TEXT_TYPE:
				initTextEditor(vd);
				break;
			case VD_HTE.DATE_TYPE:
				initDateEditor(vd);
				break;
			case VD_HTE.CHOICE_TYPE:
				initChoiceEditor(vd);
				break;
			default:
				throw new AssertionError();
			}
			
			editor.setLayout(new BorderLayout());
			component.setAlignmentX(Component.LEFT_ALIGNMENT);
			editor.add(component, BorderLayout.CENTER);
			// Copying the component's sizes lets the row's box layout size the wrapper like the
			// widget itself.
			editor.setPreferredSize(component.getPreferredSize());
			editor.setMaximumSize(component.getMaximumSize());
			return editor;
		}
	}
}
