/*
 * Binds one restriction object to its Swing editor and to an optional attached restriction, and
 * notifies registered ChangeListeners of edits. Subclasses supply the editor and both sync
 * directions: updateClient copies restriction values into the editor, and updateAbstract copies
 * editor values into the restriction. Attaching a restriction to a time restriction also links the
 * underlying data restriction and refreshes the editor. Equality and hashing go by the
 * restriction's toString, and clone copies the restriction, the attached restriction and the
 * listener set.
 */
package so.hte.client.restrictions;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import so.hte.AbstractRestriction;
import so.hte.DataRestriction;
import so.hte.TimeRestriction;
import so.hte.client.VD_HTE;
import so.i18n.IntlObj;

/**
 * GUIRestriction is base of a classes which implements connection between
 * graphic components and restrictions they represent. 
 */
public abstract class GUIRestriction implements Cloneable {
	private AbstractRestriction restr;
	private GUIRestriction attached;
	
	private VD_HTE vdhte;
	
	/**
	 * Created in the instance initializer, so it exists before any constructor body runs; as a
	 * HashSet it ignores a listener added twice and fires in no fixed order.
	 */
	private transient Set<ChangeListener> changeListeners;
	
	public abstract JComponent getEditor();
	public abstract String getRadioButtonString();
	public abstract String getToString();
	public abstract void updateClient();
	public abstract void updateAbstract();
	
	{
		this.changeListeners = new HashSet<ChangeListener>();
	}
	
	public GUIRestriction(VD_HTE vdhte, AbstractRestriction restr) {
		this.restr = restr;
		this.vdhte = vdhte;
	}
	
	public void setAttachedRestriction(GUIRestriction attachedRestriction) {
		this.attached = attachedRestriction;
		// Only a time restriction records the link; a null or non-data attachment clears it, and
		// either case refreshes the editor.
		if (restr instanceof TimeRestriction) {
			if (attachedRestriction != null && attachedRestriction.getRestriction() instanceof DataRestriction) {
				((TimeRestriction)restr).setAttachedDataRestriction((DataRestriction)attachedRestriction.getRestriction());
			} else {
				((TimeRestriction)restr).setAttachedDataRestriction(null);
			}
			updateClient();
		}
	}
	
	public GUIRestriction getAttachedRestriction() {
		return attached;
	}
	
	public VD_HTE getVD_HTE() {
		return vdhte;
	}
	
	public AbstractRestriction getRestriction() {
		return restr;
	}
	
	public void setRestriction(AbstractRestriction r) {
		// Accepts only an argument that restr.equals reports as equal, and anything else throws;
		// updateClient then shows the new object's values.
		if (restr.equals(r)) {
			restr = r;
			updateClient();
		} else {
			throw new IllegalArgumentException("Wrong restriction type!");
		}
	}
	
	public static String lng(String translation) {
		return IntlObj.createMessage("hte", translation);
	}
	
	public String toString() {
		if (attached != null) {
			return getToString() + " ( "+attached.getToString()+" )";
		} else {
			return getToString();
		}
	}
	
	public void addChangeListener(ChangeListener action) {
		changeListeners.add(action);
	}
	
	protected void fireChangeEvent(ChangeEvent evt) {
		for (Iterator<ChangeListener> it = changeListeners.iterator(); it.hasNext();) {
			it.next().stateChanged(evt);
		}
	}
	
	/**
	 * Two wrappers are equal when their restrictions print the same text, which matches hashCode
	 * below.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof GUIRestriction) {
			if (((GUIRestriction)obj).restr.toString().equals(restr.toString())) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		int code = restr.toString().hashCode();
		return code;
	}
	
	public Object clone() {
		try {
			GUIRestriction copy = (GUIRestriction)super.clone();
			// The attached copy goes through setAttachedRestriction, so a time restriction is
			// relinked to the cloned data restriction and not to the original one.
			copy.restr = (AbstractRestriction)restr.clone();
			if (this.attached != null) {
				copy.setAttachedRestriction((GUIRestriction)attached.clone());
			}
			copy.changeListeners = new HashSet<ChangeListener>(changeListeners);
			return copy;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public boolean isRootRestriction() {
		return getRestriction() instanceof TimeRestriction;
	}
}
