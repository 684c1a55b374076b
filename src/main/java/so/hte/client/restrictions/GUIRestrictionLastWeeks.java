/*
 * Labels the spinner with the translations of "Last" and "weeks" for a restriction covering the
 * past few weeks.
 */
package so.hte.client.restrictions;

import so.hte.LastFewWeeksRestriction;
import so.hte.client.VD_HTE;

public class GUIRestrictionLastWeeks extends GUIRestrictionIntervalFromNow {
	public GUIRestrictionLastWeeks(VD_HTE hte, LastFewWeeksRestriction r) {
		super(hte, r);
	}
	protected String getMetric() {
		return lng("weeks");
	}
	protected String getTimeDirection() {
		return lng("Last");
	}
	public String getRadioButtonString() {
		return lng("Was valid last few weeks");
	}
	/**
	 * Stored negated: a spinner value of 2 is kept as interval -2 and read back as 2.
	 */
	protected int getAbstractCount() {
		return -super.getAbstractCount();
	}
	
	protected void setAbstractCount(int i) {
		super.setAbstractCount(-i);
	}
}
