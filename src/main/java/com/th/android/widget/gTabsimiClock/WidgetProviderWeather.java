/*
 * Supplies the weather container layout; all behaviour comes from WidgetProvider.
 */
package com.th.android.widget.gTabsimiClock;

public class WidgetProviderWeather extends WidgetProvider {

	@Override
	int getLayout() {
		return R.layout.gtabsimiclockcontainerweather;
	}
}
