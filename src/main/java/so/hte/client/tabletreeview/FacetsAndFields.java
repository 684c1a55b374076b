/*
 * Builds, for every real column of the data description, a DataField, a visual facet bound to it
 * and the Swing component the facet edits, choosing the kind by column type. The three arrays are
 * indexed by real column index. The getters take a model column index and translate it through the
 * view. initFacetsAndFields must run before any getter, since view and the arrays stay null until
 * then.
 */
package so.hte.client.tabletreeview;

import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import so.hte.client.HTCellEditor;
import so.hte.client.VD_HTE;
import so.hte.client.VisualFacetHTCellEditor;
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

/**
 * <p>Этот класс содержит методы для создания полей и 
 * фасетов(VisualFacet) для различных 
 * типов данных.К каждому фасету относится соответствующий {@link DataField}
 * </p>
 * 
 *
 */
public class FacetsAndFields {
	/**
	 * Supplies the model-to-real column mapping that the getters use.
	 */
	private AbstractView view;
	private DataField[] fields;
	private VisualFacet<?>[] facets;
    private JComponent[] components;
	

	/**
	 * Text columns get a formatter from the shared dictionary, looked up by the column's pattern
	 * string.
	 */
	private void initTextFacet(VD_HTE vd, int index) {
		String pattern = (String)vd.getColumnFormatPatternAt(index);
		TextPatternFormatter format = FormatDictionary.getInstance().getTextFormat(pattern);
		JTextField jTextField = new JTextField();
        components[index] = jTextField;
		facets[index] = new VisualFacetJTextField(
				fields[index], jTextField, new TextDocument(format));
	}
	
	
	private void initNumericFacet(VD_HTE vd, int index) {
		String pattern = (String)vd.getColumnFormatPatternAt(index);
		DecimalFormat format = FormatDictionary.getInstance().getNumericFormat(pattern);
		JTextField jTextField = new JTextField();
		components[index] = jTextField;
		// Numbers are right-aligned in their text field.
		jTextField.setHorizontalAlignment(JTextField.RIGHT);
		facets[index] = new VisualFacetDecimalNumberFormated(
				fields[index], jTextField, format);
	}
	
	
	/**
	 * Date columns pass the pattern string directly to the calendar chooser. The field is switched
	 * with setDateType only when the description flags the column.
	 */
	private void initDateFacet(VD_HTE vd, int index) {
		String pattern = (String)vd.getColumnFormatPatternAt(index);
        KPopupBox dateBox = new KPopupBox();
        
		components[index] = dateBox;
        if (vd.getColumnDateTypeAt(index)) {
            fields[index].setDateType();
        }
        
        facets[index] = new VisualFacetEditableCalendarChooser(fields[index], dateBox, pattern, false);
	}
	
	
	private void initChoiceFacet(VD_HTE vd, int index) {
		// For choice columns the pattern is a list: element 0 holds the keys and element 1 the
		// labels. The labels array must be a String[] at run time, or the cast throws
		// ClassCastException.
		List<Object> pattern = (List<Object>)vd.getColumnFormatPatternAt(index);
		Object[] key = (Object[])pattern.get(0);
		Object[] value = (Object[])pattern.get(1);
		JComboBox jComboBox = new KComboBox();
		jComboBox.setBorder(BorderFactory.createEmptyBorder());
		components[index] = jComboBox;
		facets[index] = new VisualFacetJComboBox(fields[index], jComboBox, key, (String[])value);
	}
    
    
    private void initCustomFacet(VD_HTE vd, int index) {
        // The cell editor's view component is used both as the stored component and as the facet's
        // component.
        HTCellEditor cellEditor = vd.getHTCellEditorAt(index);
        components[index] = cellEditor.getTableCellView(null);
        facets[index] = new VisualFacetHTCellEditor(fields[index], 
                components[index], cellEditor);
    }
	
	
	public void initFacetsAndFields(VD_HTE vd, AbstractView newView) {
		view = newView;
		// Sized like AbstractView's columns, column count plus two, so every real index the view
		// maps to has an entry.
		fields = new DataField[vd.getColumnCount() + 2];
		facets = new AbstractVisualFacet[vd.getColumnCount() + 2];
		components = new JComponent[vd.getColumnCount() + 2];
		
		for (int i = 0; i < fields.length; i++) {
			fields[i] = new DataField(vd.getColumnNameAt(i));
			int type = vd.getColumnTypesAt(i);
			
            switch (type) {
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
                // Any column type outside the five handled kinds stops initialization with an
                // AssertionError.
                throw new AssertionError();
            }
		}
	}
	
	
	public DataField getFieldForColumn(int iColumn) {
		// E.g. with mapping {3,1,0,2,4}, model column 0 returns the field of real column 3.
		int iRealColumn = view.getRealColumnIndex(iColumn);
		return fields[iRealColumn];
	}
	
	
	public VisualFacet<?> getFacetForColumn(int iColumn) {
		int iRealColumn = view.getRealColumnIndex(iColumn);
		return facets[iRealColumn];
	}
    
    
    public JComponent getComponentForColumn(int iColumn) {
        int iRealColumn = view.getRealColumnIndex(iColumn);
        return components[iRealColumn];
    }
}
