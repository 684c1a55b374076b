/* Stand-in for the SO kernel framework (not the product): binds a Data to a Swing component both ways. */
package so.kernel.core.client.facets;

import java.beans.PropertyVetoException;

import so.kernel.core.Data;
import so.kernel.core.VisualFacet;

/**
 * A facet shows the content of its data in its component (<code>updateComponent</code>)
 * and pushes the component's value back into the data (<code>updateData</code>).
 */
public abstract class AbstractVisualFacet<C> implements VisualFacet<C> {

    private final Data data;
    private final C component;
    /** true while the component is filled from the data: user-edit listeners stay quiet. */
    private boolean updating;

    protected AbstractVisualFacet(Data data, C component) {
        this.data = data;
        this.component = component;
        data.addFacet(this);
    }

    public Data getData() {
        return data;
    }

    public C getComponent() {
        return component;
    }

    /** copies the data content into the component. */
    public void dataGUIInit() {
        show(data.getContent());
    }

    /** sets the value into the data (this facet as source) and shows it. */
    public void setValue(Object value) {
        store(value);
        show(value);
    }

    private void show(Object value) {
        updating = true;
        try {
            updateComponent(value);
        } finally {
            updating = false;
        }
    }

    /** for the listeners of the subclasses: the user changed the component. */
    protected void userEdit() {
        if (!updating) {
            updateData();
        }
    }

    /** stores a value coming from the component into the data. */
    protected void store(Object value) {
        try {
            data.setContent(this, value);
        } catch (PropertyVetoException e) {
            // vetoed: the data keeps its content
        }
    }

    protected abstract void updateComponent(Object value);

    protected abstract void updateData();
}
