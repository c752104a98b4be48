/*
 * Supplies the 3x1 layout; all widget behaviour comes from WidgetProvider.
 */
package com.th.android.widget.gTabsimiClock;

public class WidgetProvider3x1 extends WidgetProvider {

	@Override
	int getLayout() {
		return R.layout.gtabsimiclock3x1;
	}
}
