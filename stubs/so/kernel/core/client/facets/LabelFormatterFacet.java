/* Stand-in for the SO kernel framework (not the product): facets that format a value into a renderer label. */
package so.kernel.core.client.facets;

import javax.swing.JLabel;

/** A facet that knows how to show a value in a label (table and tree renderers). */
public interface LabelFormatterFacet {
    void formatLabel(JLabel label, Object value);
}
