package so.hte.client.restrictions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import so.hte.AbstractRestriction;
import so.hte.DataRestriction;
import so.hte.IntervalRestriction;
import so.hte.LastFewDaysRestriction;
import so.hte.LastFewHoursRestriction;
import so.hte.LastFewWeeksRestriction;
import so.hte.NextFewDaysRestriction;
import so.hte.NextFewHoursRestriction;
import so.hte.NextFewWeeksRestriction;
import so.hte.TimeRestriction;
import so.hte.client.VD_HTE;
import so.kernel.client.appprefs.AppsPreferences;
import so.kernel.core.appprefs.AppPrefs;

/**
 * The live GUI restrictions of a HTE document (those the navigator offers), their
 * values kept in the "remoteprefs" preferences, and the GUI for any restriction.
 */
public class GUIRestrictionTable {
	private static final String PREF_KEY = "liverestriction++";

	private final VD_HTE vd;
	private final List<GUIRestriction> intervalRestrictions = new ArrayList<GUIRestriction>();
	private final List<GUIRestriction> dataRestrictions = new ArrayList<GUIRestriction>();

	/** Called while vd is being built: it keeps vd only. */
	public GUIRestrictionTable(VD_HTE vd) {
		this.vd = vd;
	}

	/**
	 * Builds the live restrictions (once) and gives them the values saved for id.
	 * The columns are not defined yet: no editor is built here.
	 */
	public void initLiveRestrictions(String id) {
		if (!intervalRestrictions.isEmpty()) return;
		AbstractRestriction[] times = {new LastFewHoursRestriction(), new LastFewDaysRestriction(), new LastFewWeeksRestriction(),
				new NextFewHoursRestriction(), new NextFewDaysRestriction(), new NextFewWeeksRestriction(), new IntervalRestriction()};
		for (AbstractRestriction r : times) {
			intervalRestrictions.add(createGUIRestrictionFor(r));
		}
		for (DataRestriction r : vd.get_D_HTE().getDataRestrictions()) {
			dataRestrictions.add(createGUIRestrictionFor((DataRestriction)r.clone()));
		}

		AppPrefs prefs = AppsPreferences.getInstance("remoteprefs").getAppPrefsFor(id);
		List<GUIRestriction> live = liveRestrictions();
		for (int i = 0; i < live.size(); i++) {
			byte[] b = (byte[])prefs.getValue(PREF_KEY + i);
			if (b == null) continue;
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
				AbstractRestriction r = (AbstractRestriction)in.readObject();
				in.close();
				live.get(i).setRestriction(r);
			} catch (IOException e) {
				Logger.getLogger(GUIRestrictionTable.class.getName()).log(Level.SEVERE, null, e);
			} catch (ClassNotFoundException e) {
				Logger.getLogger(GUIRestrictionTable.class.getName()).log(Level.SEVERE, null, e);
			}
		}
	}

	/** Stores the values of the live restrictions for id. */
	public void saveGUIRestrictionsToPreferences(String id) {
		AppPrefs prefs = AppsPreferences.getInstance("remoteprefs").getAppPrefsFor(id);
		List<GUIRestriction> live = liveRestrictions();
		for (int i = 0; i < live.size(); i++) {
			AbstractRestriction r = (AbstractRestriction)live.get(i).getRestriction().clone();
			if (r instanceof TimeRestriction) {
				((TimeRestriction)r).setAttachedDataRestriction(null);
			}
			try {
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				ObjectOutputStream oo = new ObjectOutputStream(bo);
				oo.writeObject(r);
				oo.close();
				prefs.putValue(PREF_KEY + i, bo.toByteArray());
			} catch (IOException e) {
				Logger.getLogger(GUIRestrictionTable.class.getName()).log(Level.SEVERE, null, e);
			}
		}
	}

	private List<GUIRestriction> liveRestrictions() {
		List<GUIRestriction> live = new ArrayList<GUIRestriction>(intervalRestrictions);
		live.addAll(dataRestrictions);
		return live;
	}

	/** @return the live time restrictions, the same instances on every call */
	public Enumeration<GUIRestriction> enumerateIntervalRestrictions() {
		return Collections.enumeration(intervalRestrictions);
	}

	/** @return the live data restrictions, the same instances on every call */
	public Enumeration<GUIRestriction> enumerateDataRestrictions() {
		return Collections.enumeration(dataRestrictions);
	}

	/**
	 * @return a new GUI restriction over r; a time restriction gets the GUI of its attached data restriction
	 */
	public GUIRestriction createGUIRestrictionFor(AbstractRestriction r) {
		GUIRestriction g;
		if (r instanceof LastFewHoursRestriction) {
			g = new GUIRestrictionLastHours(vd, (LastFewHoursRestriction)r);
		} else if (r instanceof LastFewDaysRestriction) {
			g = new GUIRestrictionLastDays(vd, (LastFewDaysRestriction)r);
		} else if (r instanceof LastFewWeeksRestriction) {
			g = new GUIRestrictionLastWeeks(vd, (LastFewWeeksRestriction)r);
		} else if (r instanceof NextFewHoursRestriction) {
			g = new GUIRestrictionNextHours(vd, (NextFewHoursRestriction)r);
		} else if (r instanceof NextFewDaysRestriction) {
			g = new GUIRestrictionNextDays(vd, (NextFewDaysRestriction)r);
		} else if (r instanceof NextFewWeeksRestriction) {
			g = new GUIRestrictionNextWeeks(vd, (NextFewWeeksRestriction)r);
		} else if (r instanceof IntervalRestriction) {
			g = new GUIRestrictionTimeInterval(vd, (IntervalRestriction)r, vd.getStartTimePattern());
		} else if (r instanceof DataRestriction) {
			return new GUIRestrictionData(vd, (DataRestriction)r);
		} else {
			throw new IllegalArgumentException("No GUI restriction for " + r.getClass().getName());
		}
		if (r instanceof TimeRestriction && ((TimeRestriction)r).getAttachedDataRestriction() != null) {
			g.setAttachedRestriction(createGUIRestrictionFor(((TimeRestriction)r).getAttachedDataRestriction()));
		}
		return g;
	}
}
