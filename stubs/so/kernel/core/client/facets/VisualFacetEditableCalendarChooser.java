/* Stand-in for the SO kernel framework (not the product): binds a Date Data to an editable date box. */
package so.kernel.core.client.facets;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextField;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.swing.KPopupBox;

/**
 * Date facet: the content is a java.util.Date (null for an empty field), written and read
 * with the SimpleDateFormat pattern; a date-type DataField keeps only the day.
 * The user's edit is taken when the box fires its action (focus lost).
 */
public class VisualFacetEditableCalendarChooser extends AbstractVisualFacet<KPopupBox>
        implements LabelFormatterFacet {

    private final SimpleDateFormat format;

    public VisualFacetEditableCalendarChooser(Data data, KPopupBox box, String pattern, boolean unused) {
        super(data, box);
        format = pattern == null ? new SimpleDateFormat() : new SimpleDateFormat(pattern);
        format.setLenient(false);
        // a programmatic setSelectedItem(date) selects a non-String: not a user edit
        box.addActionListener(e -> {
            if (box.getSelectedItem() instanceof String) {
                userEdit();
            }
        });
    }

    private JTextField field() {
        return (JTextField) getComponent().getEditor().getEditorComponent();
    }

    private String text(Object value) {
        return value instanceof Date ? format.format(value) : value == null ? "" : value.toString();
    }

    protected void updateComponent(Object value) {
        field().setText(text(value));
    }

    /** parses the text; an unparsable text leaves the data as it is. */
    protected void updateData() {
        String s = field().getText().trim();
        Object old = getData().getContent();
        if (s.equals(text(old))) {
            return;
        }
        if (s.isEmpty()) {
            store(null);
            return;
        }
        ParsePosition pos = new ParsePosition(0);
        Date d = format.parse(s, pos);
        if (d == null || pos.getIndex() != s.length()) {
            return;
        }
        if (getData() instanceof DataField && ((DataField) getData()).isDateType()) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            d = c.getTime();
        }
        store(d);
    }

    public void formatLabel(JLabel label, Object value) {
        label.setText(text(value));
    }
}
