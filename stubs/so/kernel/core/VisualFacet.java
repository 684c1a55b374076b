/* Stand-in for the SO kernel framework (not the product): the view of a data in a component. */
package so.kernel.core;

/** Shows a data in a component. */
public interface VisualFacet<C> {

    /** Copies the data content into the component. */
    void dataGUIInit();
}
