/*
 * Supplies the 4x1 layout; all widget behaviour comes from WidgetProvider.
 */
package com.th.android.widget.gTabsimiClock;

public class WidgetProvider4x1 extends WidgetProvider {

	@Override
	int getLayout() {
		return R.layout.gtabsimiclock4x1;
	}
}
