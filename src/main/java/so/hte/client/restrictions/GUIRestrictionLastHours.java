/*
 * Labels the spinner with the translations of "Last" and "hours" for a restriction covering the
 * past few hours.
 */
package so.hte.client.restrictions;

import so.hte.LastFewHoursRestriction;
import so.hte.client.VD_HTE;

public class GUIRestrictionLastHours extends GUIRestrictionIntervalFromNow {
	public GUIRestrictionLastHours(VD_HTE hte, LastFewHoursRestriction r) {
		super(hte, r);
	}
	protected String getMetric() {
		return lng("hours");
	}
	protected String getTimeDirection() {
		return lng("Last");
	}
	public String getRadioButtonString() {
		return lng("Was valid last few hours");
	}

	/**
	 * Stored negated: a spinner value of 5 is kept as interval -5 and read back as 5.
	 */
	protected int getAbstractCount() {
		return -super.getAbstractCount();
	}
	
	protected void setAbstractCount(int i) {
		super.setAbstractCount(-i);
	}
}
