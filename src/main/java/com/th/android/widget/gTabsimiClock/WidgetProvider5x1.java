/*
 * Supplies the 5x1 layout; all widget behaviour comes from WidgetProvider.
 */
package com.th.android.widget.gTabsimiClock;

public class WidgetProvider5x1 extends WidgetProvider {

	@Override
	int getLayout() {
		return R.layout.gtabsimiclock5x1;
	}
}
