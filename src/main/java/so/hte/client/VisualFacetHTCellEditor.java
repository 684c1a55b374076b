package so.hte.client;

import java.awt.Component;

import javax.swing.JComponent;

import so.kernel.core.Data;
import so.kernel.core.client.facets.AbstractVisualFacet;

/**
 * Visual facet implementation to <code>HTCellEditor</code> behaviour
 * 
 */
public class VisualFacetHTCellEditor extends AbstractVisualFacet<Component> {

	private HTCellEditor editor;

	/**
	 * @param data the observed data
	 * @param component the component to bind with the data
	 * @param editor the main editor
	 * @throws IllegalArgumentException if the component is not an instance of a JComponent
	 */
	public VisualFacetHTCellEditor(Data data, Component component, HTCellEditor editor) {
		super(data, component);
		// The check runs after the super call, because a Java constructor must call super first.
		// Any component other than a JComponent is rejected.
		if (!(component instanceof JComponent)) {
			throw new IllegalArgumentException("The component argument must JComponent");
		}
		this.editor = editor;
	}

	/**
	 * @return the main editor
	 */
	public HTCellEditor getEditor() {
		return editor;
	}
		
	/**
	 * No type check is done here; null is returned for every value.
	 */
	public String typeVerification(Object value) {
		return null;
	}

	protected void updateComponent(Object value) {
		// nothing to do
		
	}

	protected void updateData() {
		// no action
	}
}
