/*
 * Labels the spinner with the translations of "Next" and "days" and stores its count as the
 * interval unchanged, so 3 stays 3.
 */
package so.hte.client.restrictions;

import so.hte.NextFewDaysRestriction;
import so.hte.client.VD_HTE;

public class GUIRestrictionNextDays extends GUIRestrictionIntervalFromNow {
	public GUIRestrictionNextDays(VD_HTE hte, NextFewDaysRestriction rest) {
		super(hte, rest);
	}
	protected String getMetric() {
		return lng("days");
	}
	protected String getTimeDirection() {
		return lng("Next");
	}
	public String getRadioButtonString() {
		return lng("Will be valid next few days");
	}
}
