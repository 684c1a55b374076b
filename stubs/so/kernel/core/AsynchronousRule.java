/* Stand-in for the SO kernel framework (not the product): a rule whose work runs on the binder's background thread. */
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

/** A rule performed off the firing thread, one after another on its binder's background thread. */
public abstract class AsynchronousRule implements RuleInterface {

    private Binder binder;
    private final List<Integer> waitIds = new ArrayList<Integer>();

    public AsynchronousRule() {
    }

    /** Remembers the binder and an event id this rule waits for. */
    protected void addWaitEvent(Binder b, int id) {
        binder = b;
        waitIds.add(id);
    }

    protected void addWaitEvent(Binder b, KernelEvent e) {
        addWaitEvent(b, e.getId());
    }

    protected abstract void perform(KernelEvent e);

    public void execute(final KernelEvent e) {
        Runnable task = () -> perform(e);
        if (binder != null) {
            binder.runAsynchronously(task);
        } else {
            new Thread(task, getClass().getSimpleName()).start();
        }
    }
}
