/* Stand-in for the SO kernel framework (not the product): a named value with rules and bound facets. */
package so.kernel.core;

import java.beans.PropertyVetoException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** A named content; facets show it, rules react to its events. Rules and facets are not serialized. */
public class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private volatile Object content;
    private transient Map<Integer, List<RuleInterface>> rules;
    private transient List<VisualFacet<?>> facets;

    public Data(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Object getContent() {
        return content;
    }

    /** Sets the content, ignoring a veto. */
    public void tryToSetContent(Object v) {
        try {
            setContent(null, v);
        } catch (PropertyVetoException e) {
            // vetoed: the content stays as it was
        }
    }

    /** Stores v, refreshes the facets other than source and fires DATA_CHANGED when the value changed. */
    public void setContent(VisualFacet<?> source, Object v) throws PropertyVetoException {
        Object old = content;
        content = v;
        for (VisualFacet<?> f : facets()) {
            if (f != source) {
                f.dataGUIInit();
            }
        }
        if (!Objects.equals(old, v)) {
            fireEvent(KernelEventConstants.DATA_CHANGED);
        }
    }

    public synchronized void addRule(RuleInterface r, int id) {
        if (rules == null) {
            rules = new HashMap<Integer, List<RuleInterface>>();
        }
        rules.computeIfAbsent(id, k -> new ArrayList<RuleInterface>()).add(r);
    }

    /** Runs the rules of that id with a new event from this data. */
    public void fireEvent(int id) {
        List<RuleInterface> list;
        synchronized (this) {
            List<RuleInterface> l = rules == null ? null : rules.get(id);
            if (l == null) {
                return;
            }
            list = new ArrayList<RuleInterface>(l);
        }
        KernelEvent e = new KernelEvent(this, id);
        for (RuleInterface r : list) {
            r.execute(e);
        }
    }

    public void verify() {
        fireEvent(KernelEventConstants.DATA_VERIFY);
    }

    /** Binds a facet (called by the facet's constructor). */
    public synchronized void addFacet(VisualFacet<?> f) {
        if (facets == null) {
            facets = new ArrayList<VisualFacet<?>>();
        }
        facets.add(f);
    }

    private synchronized List<VisualFacet<?>> facets() {
        return facets == null ? new ArrayList<VisualFacet<?>>() : new ArrayList<VisualFacet<?>>(facets);
    }
}
