/*
 * Supplies the battery container layout; all behaviour comes from WidgetProvider.
 */
package com.th.android.widget.gTabsimiClock;

public class WidgetProviderBattery extends WidgetProvider {

	@Override
	int getLayout() {
		return R.layout.gtabsimiclockcontainerbattery;
	}
}
