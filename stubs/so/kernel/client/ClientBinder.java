/* Stand-in for the SO kernel framework (not the product): the client side of a binder, a type only here. */
package so.kernel.client;

/** The client side of a binder; passed to VisualDocument.setBinder (null in this stand-in). */
public interface ClientBinder {
}
