/* Stand-in for the SO kernel framework (not the product): a rule run when a kernel event is fired. */
package so.kernel.core;

/** A rule registered on a binder or a data for an event id. */
public interface RuleInterface {

    void execute(KernelEvent e);
}
