/* Stand-in for the SO kernel framework (not the product): a document that fires events to its rules. */
package so.kernel.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A document: rules by event id, the started operation, a transaction and a background thread. */
public class Binder {

    private static final BinderSpaceEnvironment ENVIRONMENT = new BinderSpaceEnvironment();

    private final Map<Integer, List<RuleInterface>> rules = new HashMap<Integer, List<RuleInterface>>();
    private final List<RuleInterface> allRules = new ArrayList<RuleInterface>();
    private volatile Operation startedOperation;
    private Transaction transaction;
    private ExecutorService background;

    public Binder() {
    }

    public synchronized void addRule(RuleInterface r, int id) {
        List<RuleInterface> list = rules.get(id);
        if (list == null) {
            rules.put(id, list = new ArrayList<RuleInterface>());
        }
        list.add(r);
        allRules.add(r);
    }

    public void addRule(RuleInterface r, KernelEvent e) {
        addRule(r, e.getId());
    }

    /** Runs the rules of the event's id in registration order, until one consumes it. */
    public void fire(KernelEvent e) {
        List<RuleInterface> list;
        synchronized (this) {
            List<RuleInterface> l = rules.get(e.getId());
            if (l == null) {
                return;
            }
            list = new ArrayList<RuleInterface>(l);
        }
        for (RuleInterface r : list) {
            if (e.isConsumed()) {
                return;
            }
            r.execute(e);
        }
    }

    /** Every rule added, in order. */
    public synchronized Enumeration<RuleInterface> getRules() {
        return Collections.enumeration(new ArrayList<RuleInterface>(allRules));
    }

    public BinderSpaceEnvironment getBinderSpaceEnvironment() {
        return ENVIRONMENT;
    }

    public Operation getStartedOperation() {
        return startedOperation;
    }

    public void setStartedOperation(Operation operation) {
        startedOperation = operation;
    }

    public synchronized Transaction getTransaction() {
        if (transaction == null) {
            transaction = new Transaction();
        }
        return transaction;
    }

    /** Runs the task on this binder's single background thread, after the tasks queued before. */
    public void runAsynchronously(Runnable r) {
        synchronized (this) {
            if (background == null) {
                background = Executors.newSingleThreadExecutor(task -> {
                    Thread t = new Thread(task, "Binder-" + getClass().getSimpleName());
                    t.setDaemon(true);
                    return t;
                });
            }
        }
        background.execute(r);
    }
}
