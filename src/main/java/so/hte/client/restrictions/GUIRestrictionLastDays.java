/*
 * Labels the spinner with the translations of "Last" and "days" for a restriction covering the
 * past few days.
 */
package so.hte.client.restrictions;

import so.hte.LastFewDaysRestriction;
import so.hte.client.VD_HTE;

public class GUIRestrictionLastDays extends GUIRestrictionIntervalFromNow {
	public GUIRestrictionLastDays(VD_HTE hte, LastFewDaysRestriction r) {
		super(hte, r);
	}

	protected String getMetric() {
		return lng("days");
	}

	protected String getTimeDirection() {
		return lng("Last");
	}

	public String getRadioButtonString() {
		return lng("Was valid last few days");
	}

	/**
	 * Stored negated: a spinner value of 3 is kept as interval -3 and read back as 3.
	 */
	protected int getAbstractCount() {
		return -super.getAbstractCount();
	}
	
	protected void setAbstractCount(int i) {
		super.setAbstractCount(-i);
	}

}
