/*
 * Supplies the 2x1 layout; all widget behaviour comes from WidgetProvider.
 */
package com.th.android.widget.gTabsimiClock;

public class WidgetProvider2x1 extends WidgetProvider {

	@Override
	int getLayout() {
		return R.layout.gtabsimiclock2x1;
	}
}
