/*
 * Tests what the clock and battery widgets draw and when they redraw. A widget is placed through
 * Widgets and then configured in one of two ways: through the Settings activity, whose dialogs and
 * for-result activities are answered directly, or through system state such as the 12/24-hour
 * setting and sticky battery broadcasts. The drawn views are read back from what the widget
 * manager shows.
 */
package com.th.android.widget.gTabsimiClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void clockConfiguredThroughSettingsShowsChosenTimeDateAndColour() throws Exception {
		int id = Widgets.place(WidgetProvider2x1.class);
		Settings settings = Robolectric.buildActivity(Settings.class, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		settings.findViewById(R.id.flagTimeFormat).performClick();
		// Item 0 opens the time format activity for a result; answer replies to it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// H with mm and no AM/PM gives a 24-hour clock with no leading zero on the hour.
		answer(settings, new Intent().putExtra("TimeFormatHour", "H").putExtra("TimeFormatMinute", "mm").putExtra("TimeFormatAMPM", false));
		String[] dateFormats = settings.getResources().getStringArray(R.array.dateFormats);
		settings.findViewById(R.id.flagDateFormat).performClick();
		// For the last date format, the widget is expected to add the week of the year in brackets
		// after the date.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(dateFormats.length - 1);
		settings.findViewById(R.id.flagColorText).performClick();
		answer(settings, new Intent().putExtra("BgColor", Color.GREEN));
		settings.findViewById(R.id.btnOk).performClick();
		Widgets.idle();

		assertShowsTime(id, R.id.tvHour, d -> new SimpleDateFormat("H").format(d));
		assertShowsTime(id, R.id.tvMinutes, d -> new SimpleDateFormat("mm").format(d));
		assertEquals(View.GONE, Widgets.view(id).findViewById(R.id.tvAmPm).getVisibility());
		Date now = new Date();
		assertEquals(DateFormat.format(dateFormats[dateFormats.length - 1], now) + " (" + new SimpleDateFormat("w").format(now) + ")", Widgets.text(id, R.id.tvDate));
		assertEquals(Color.GREEN, ((TextView)Widgets.view(id).findViewById(R.id.tvHour)).getCurrentTextColor());
		assertEquals(Color.GREEN, ((TextView)Widgets.view(id).findViewById(R.id.tvMinutes)).getCurrentTextColor());
	}

	@Test
	public void clockWithSystemFormatShowsTheTimeAndTheMinuteAlarmRedrawsIt() throws Exception {
		// Robolectric's system settings are writable. The value 24 selects the 24-hour system
		// format, which the widget is expected to show with kk.
		android.provider.Settings.System.putString(app.getContentResolver(), android.provider.Settings.System.TIME_12_24, "24");
		int id = Widgets.place(WidgetProvider4x1.class);
		assertShowsTime(id, R.id.tvHour, d -> DateFormat.format("kk", d));
		assertShowsTime(id, R.id.tvMinutes, d -> DateFormat.format("mm", d));

		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm minute = alarms.peekNextScheduledAlarm();
		// The alarm repeats every 60000 ms and first fires on a whole minute, so its trigger time
		// is an exact multiple of 60000.
		assertEquals(60000, minute.getIntervalMs());
		assertEquals(0, minute.getTriggerAtMs() % 60000);
		((TextView)Widgets.view(id).findViewById(R.id.tvMinutes)).setText("");
		alarms.fireAlarm(minute);
		Widgets.idle();
		assertShowsTime(id, R.id.tvMinutes, d -> DateFormat.format("mm", d));
	}

	@Test
	public void batteryWidgetShowsTheLevelAndItsIconAndFWhenFull() throws Exception {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
		int id = Widgets.place(WidgetProviderBattery.class);
		assertEquals("57", Widgets.text(id, R.id.tvbattery));
		Bitmap icon = ((BitmapDrawable)((ImageView)Widgets.view(id).findViewById(R.id.batteryImg)).getDrawable()).getBitmap();
		Bitmap bat60 = BitmapFactory.decodeResource(app.getResources(), R.drawable.bat60);
		// Only transparency is compared, so the icon may be recoloured but must keep the shape of
		// bat60 for level 57.
		for (int x = 0; x < bat60.getWidth(); x++) {
			for (int y = 0; y < bat60.getHeight(); y++) {
				assertEquals(Color.alpha(bat60.getPixel(x, y)) > 0, Color.alpha(icon.getPixel(x, y)) > 0);
			}
		}

		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100));
		Widgets.idle();
		assertEquals("F", Widgets.text(id, R.id.tvbattery));
	}

	@Test
	public void updateCommandRedrawsOnlyAWidgetOfItsProvider() throws Exception {
		int clock = Widgets.place(WidgetProvider2x1.class);
		int battery = Widgets.place(WidgetProviderBattery.class);
		((TextView)Widgets.view(clock).findViewById(R.id.tvMinutes)).setText("");
		// The command names the clock by id; every registered provider receives it.
		app.sendBroadcast(WidgetUpdater.makeSingleWidgetIntent(app, clock, "updateView"));
		Widgets.idle();
		assertShowsTime(clock, R.id.tvMinutes, d -> DateFormat.format("mm", d));

		// The 2x1 provider is called directly with the battery widget's id and must leave that
		// widget alone. The widget therefore has no minutes view, and its level is still the 0
		// drawn at placing, since no battery intent was sent.
		new WidgetProvider2x1().onReceive(app, WidgetUpdater.makeSingleWidgetIntent(app, battery, "updateView"));
		assertNull(Widgets.text(battery, R.id.tvMinutes));
		assertEquals("0", Widgets.text(battery, R.id.tvbattery));
	}

	// SettingsTime or ColorPicker, started for a result, hands back its data with OK
	private static void answer(Activity activity, Intent data) {
		ShadowActivity shadow = shadowOf(activity);
		// The result is matched to the intent that was started, so it reaches that activity's
		// onActivityResult.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	// The widget drew the time a moment ago: now or, if a minute has just turned, the minute before
	private static void assertShowsTime(int appWidgetId, int viewId, Function<Date, CharSequence> format) {
		long now = System.currentTimeMillis();
		String shown = Widgets.text(appWidgetId, viewId);
		// The shown text doubles as the failure message, so a failure prints what the widget
		// showed.
		assertTrue(shown, shown.equals(format.apply(new Date(now)).toString()) || shown.equals(format.apply(new Date(now - 60000)).toString()));
	}
}
