/*
 * Runs the widgets end to end and prints what they show, with no assertions. It first sends a
 * sticky battery broadcast at level 80, then places one widget for each entry of Widgets.PROVIDERS
 * and reads six views of each one. Views for which Widgets.text returns null are left out of the
 * printed line.
 */
package com.th.android.widget.gTabsimiClock;

import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: Robolectric is the host. It plays the battery and the launcher, which places
 * each of the six widgets through its provider, then prints what each widget shows.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/**
	 * VIEWS and LABELS are parallel arrays: index i of each refers to the same view.
	 */
	static final int[] VIEWS = { R.id.tvHour, R.id.tvAmPm, R.id.tvMinutes, R.id.tvDate, R.id.tvbattery, R.id.tvCTemp };
	static final String[] LABELS = { "hour", "am/pm", "minutes", "date", "battery", "temperature" };

	@Test
	public void start() throws Exception {
		// Sticky, so a battery receiver registered later, as keepCurrent does, still gets level 80
		// when it registers.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
		for (Class<?> provider : Widgets.PROVIDERS) {
			@SuppressWarnings("unchecked")
			int id = Widgets.place((Class<? extends AppWidgetProvider>)provider);
			StringBuilder shows = new StringBuilder(provider.getSimpleName() + ":");
			for (int i = 0; i < VIEWS.length; i++) {
				String text = Widgets.text(id, VIEWS[i]);
				if (text != null) {
					shows.append("  " + LABELS[i] + " " + text);
				}
			}
			System.out.println(shows);
		}
	}
}
