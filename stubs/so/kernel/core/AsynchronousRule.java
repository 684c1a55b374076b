/* Stand-in for the SO kernel framework (not the product): a rule whose work runs on the binder's background thread. */
package so.kernel.core;

/** A rule performed off the firing thread, one after another on its binder's background thread. */
public abstract class AsynchronousRule implements RuleInterface {

    private Binder binder;

    public AsynchronousRule() {
    }

    /** Remembers the binder on whose background thread this rule runs. */
    protected void addWaitEvent(Binder b, int id) {
        binder = b;
    }

    protected void addWaitEvent(Binder b, KernelEvent e) {
        addWaitEvent(b, e.getId());
    }

    protected abstract void perform(KernelEvent e);

    public void execute(final KernelEvent e) {
        binder.runAsynchronously(() -> perform(e));
    }
}
