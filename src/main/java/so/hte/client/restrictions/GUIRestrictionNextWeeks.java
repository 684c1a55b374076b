/*
 * Labels the spinner with the translations of "Next" and "weeks" and stores its count as the
 * interval unchanged, so 2 stays 2.
 */
package so.hte.client.restrictions;

import so.hte.NextFewWeeksRestriction;
import so.hte.client.VD_HTE;

public class GUIRestrictionNextWeeks extends GUIRestrictionIntervalFromNow {
	public GUIRestrictionNextWeeks(VD_HTE hte, NextFewWeeksRestriction r) {
		super(hte, r);
	}
	protected String getMetric() {
		return lng("weeks");
	}
	protected String getTimeDirection() {
		return lng("Next");
	}
	public String getRadioButtonString() {
		return lng("Will be valid next few weeks");
	}
}
