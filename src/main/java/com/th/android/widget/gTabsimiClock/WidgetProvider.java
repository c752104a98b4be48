/*
 * Redraws the home-screen widgets of one concrete provider through WidgetUpdater, using the layout
 * its subclass returns. Three paths lead to a redraw: the system's onUpdate, the UPDATE broadcast,
 * which repaints every widget of this provider, and UPDATECOMMAND, which repaints one widget or
 * refreshes its weather. onUpdate first calls keepCurrent. That arms a repeating minute alarm
 * which broadcasts UPDATE, and registers the battery receiver once per application context, so the
 * clock and battery stay current between system updates. The only state shared between providers
 * is the static batteryContext.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

////////////////////////////////////////////////////////////////////////////////////////////////
// The work shared by all widget providers; each subclass only gives its layout
////////////////////////////////////////////////////////////////////////////////////////////////

public abstract class WidgetProvider extends AppWidgetProvider {

	/**
	 * Action of the minute alarm's broadcast, and also of the broadcast Settings sends on OK; on
	 * it the receiving provider redraws all of its widgets.
	 */
	static final String UPDATE = "com.th.android.widget.gTabsimiClock.GTABSIMICLOCK_UPDATE";
	static final String UPDATECOMMAND = "com.th.android.widget.gTabsimiClock.GTABSIMICLOCK_UPDATECOMMAND";

	// The application context Receiver_Battery is registered with, once per process
	private static Context batteryContext;

	// The layout this provider's widgets are drawn with
	abstract int getLayout();

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		keepCurrent(context);
		for (int appWidgetId : appWidgetIds) {
			WidgetUpdater.UpdateWidget(context, appWidgetManager, appWidgetId, getLayout());
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// The ids are looked up for the concrete subclass through getClass(), so a 2x1 provider
		// never redraws widgets that belong to the 4x1 provider.
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));

		if (UPDATE.equals(intent.getAction())) {
			// Redraw all widgets of this provider
			for (int appWidgetId : appWidgetIds) {
				WidgetUpdater.UpdateWidget(context, appWidgetManager, appWidgetId, getLayout());
			}
		} else if (UPDATECOMMAND.equals(intent.getAction())) {
			// Data simiclock://widget/id/<id>#<command>; only a widget of this provider is handled
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			String command = intent.getData().getFragment();
			for (int id : appWidgetIds) {
				// An id owned by another provider, or INVALID_APPWIDGET_ID when the extra is
				// missing, matches no entry, and then nothing is redrawn.
				if (id != appWidgetId) {
					continue;
				}
				if ("updateView".equals(command)) {
					WidgetUpdater.UpdateWidget(context, appWidgetManager, appWidgetId, getLayout());
				} else if ("updateWeather".equals(command)) {
					WidgetUpdater.UpdateWidgetWeather(context, appWidgetId, getLayout());
				}
			}
		}
	}

	// A repeating alarm moves the clock on each minute, and the battery state comes in through
	// Receiver_Battery, which only a registered receiver gets
	static void keepCurrent(Context context) {
		Context appContext = context.getApplicationContext();
		long now = System.currentTimeMillis();
		PendingIntent minute = PendingIntent.getBroadcast(appContext, 0, new Intent(UPDATE), 0);
		((AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, now - now % 60000 + 60000, 60000, minute);
		// Compared by identity, so the receiver is registered only once per application context,
		// not again on every onUpdate.
		if (batteryContext != appContext) {
			batteryContext = appContext;
			appContext.registerReceiver(new Receiver_Battery(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}
}
