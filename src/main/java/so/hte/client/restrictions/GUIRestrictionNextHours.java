/*
 * Labels the spinner with the translations of "Next" and "hours" and stores its count as the
 * interval unchanged, so 5 stays 5.
 */
package so.hte.client.restrictions;

import so.hte.NextFewHoursRestriction;
import so.hte.client.VD_HTE;

public class GUIRestrictionNextHours extends GUIRestrictionIntervalFromNow {
	public GUIRestrictionNextHours(VD_HTE hte, NextFewHoursRestriction r) {
		super(hte, r);
	}
	protected String getMetric() {
		return lng("hours");
	}
	protected String getTimeDirection() {
		return lng("Next");
	}
	public String getRadioButtonString() {
		return lng("Will be valid next few hours");
	}
}
