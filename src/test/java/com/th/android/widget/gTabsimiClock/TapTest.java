/*
 * Tests the widget's tap targets from click to started activity. A widget is placed through
 * Widgets, and its launch settings are written straight into shared preferences under keys ending
 * in the widget id. A redraw makes the provider rebuild its click intents from those settings. tap
 * lays the widget out, clicks a view and returns the intent that was started; for the quick menu,
 * that intent is fed to a TapLauncher built by Robolectric, whose popup rows are then read and
 * clicked. Whether an app counts as installed depends only on the entries install adds to the
 * package manager.
 */
package com.th.android.widget.gTabsimiClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Taps on the widget: the quick menu (TapLauncher), one app, battery info and a SiMi Folder link.
 */
@RunWith(RobolectricTestRunner.class)
public class TapTest {

	static final String NOTES = "com.example.notes";
	/**
	 * Package registered with two activities: the shortcut picker that settings starts for a
	 * result, and the folder's TapLauncher that a tap opens.
	 */
	static final String FOLDER = "com.th.android.widget.SiMiFolder";

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The file the app keeps its settings in. Keys carry the widget id as a suffix, so for
		// widget 3 the key LaunchPNameLeft1 becomes LaunchPNameLeft13.
		prefs = app.getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
	}

	private void install(String packageName, String... classNames) {
		for (String className : classNames) {
			// Lets the package manager resolve an explicit intent to each class; without this
			// entry the app counts as not installed.
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, className));
		}
	}

	/** Redraws the widgets, as the minute alarm does. */
	private void redraw() {
		app.sendBroadcast(new Intent(WidgetProvider.UPDATE));
		// The broadcast is only queued; idling delivers it, so the widget holds the new click
		// intents before the next tap.
		Widgets.idle();
	}

	/**
	 * Taps a view of the widget as the launcher does (the click carries the view's bounds, so the
	 * widget is laid out first) and returns the activity intent it starts.
	 */
	private Intent tap(int appWidgetId, int viewId) {
		View widget = Widgets.view(appWidgetId);
		// An exact 400 by 100 layout gives the tapped view non-empty bounds, which the first test
		// checks on the started intent.
		widget.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 400, 100);
		widget.findViewById(viewId).performClick();
		Widgets.idle();
		// Removes and returns the oldest activity start not yet read. A tap whose intent is left
		// unread would therefore be returned to a later tap.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens TapLauncher with the tap's intent and returns the entries of its quick menu. */
	private ViewGroup menu(ActivityController<TapLauncher> launcher) {
		// setup runs create, start and resume. The popup is fetched only after the window reports
		// focus, by which point the test expects TapLauncher to have shown its menu.
		launcher.setup().windowFocusChanged(true);
		return (ViewGroup)shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
	}

	private static List<String> titles(ViewGroup menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			titles.add(((TextView)menu.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/** Chooses a menu entry; the entry acts 100 ms later. */
	private static void choose(ViewGroup menu, int index) {
		menu.getChildAt(index).performClick();
		// The main looper's clock is advanced by 100 ms so the delayed action runs; a plain idle
		// would leave it pending, and nothing would have started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void menuTapListsAppsAndSettingsAndRunsTheChosenEntry() throws Exception {
		install(NOTES, NOTES + ".Main");
		int id = Widgets.place(WidgetProvider2x1.class);
		// Left1 names the installed app, Left2 a package never installed, and DisplayWeather adds
		// a weather entry. commit writes synchronously, before TapLauncher reads the values.
		prefs.edit().putString("LaunchNameLeft1" + id, "Notes").putString("LaunchPNameLeft1" + id, NOTES)
			.putString("LaunchCNameLeft1" + id, NOTES + ".Main").putString("LaunchNameLeft2" + id, "Gone")
			.putString("LaunchPNameLeft2" + id, "com.example.gone").putString("LaunchCNameLeft2" + id, "com.example.gone.Main")
			.putBoolean("DisplayWeather" + id, true).commit();

		Intent tap = tap(id, R.id.btnLeftTap);
		assertEquals(TapLauncher.class.getName(), tap.getComponent().getClassName());
		assertEquals(id, tap.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(0, tap.getIntExtra("Source", -1));
		assertFalse(tap.getSourceBounds().isEmpty());

		ActivityController<TapLauncher> launcher = Robolectric.buildActivity(TapLauncher.class, tap);
		ViewGroup menu = menu(launcher);
		// The apps come first in slot order, including the uninstalled one, then Settings, then
		// Refresh Weather because DisplayWeather is on.
		assertEquals("[Notes, Gone, Settings, Refresh Weather]", titles(menu).toString());
		choose(menu, 0);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName(NOTES, NOTES + ".Main"), started.getComponent());
		assertEquals(id, started.getIntExtra("appWidgetId", -1));
		assertTrue(launcher.get().isFinishing());

		// an app uninstalled since it was set: nothing starts and the menu still closes
		shadowOf(app).checkActivities(true);
		launcher = Robolectric.buildActivity(TapLauncher.class, tap);
		choose(menu(launcher), 1);
		assertTrue(launcher.get().isFinishing());

		menu = menu(Robolectric.buildActivity(TapLauncher.class, tap));
		// Entry 3 sends a broadcast instead of starting an activity, so the activity check
		// switched on above does not affect it.
		choose(menu, 3);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent refresh = sent.get(sent.size() - 1);
		assertEquals(WidgetProvider.UPDATECOMMAND, refresh.getAction());
		assertEquals("simiclock://widget/id/" + id + "#updateWeather", refresh.getDataString());
		assertEquals(id, refresh.getIntExtra("appWidgetId", -1));
	}

	@Test
	public void singleAppTapStartsThatAppOrSettingsWhenItIsNotInstalled() throws Exception {
		install(NOTES, NOTES + ".Main");
		int id = Widgets.place(WidgetProvider2x1.class);
		// Action 1 means one app per side: the left side names the installed app, the right side a
		// package that was never installed.
		prefs.edit().putInt("LaunchActionLeft" + id, 1).putString("LaunchPNameLeft1" + id, NOTES)
			.putString("LaunchCNameLeft1" + id, NOTES + ".Main").putInt("LaunchActionRight" + id, 1)
			.putString("LaunchPNameRight1" + id, "com.example.gone").putString("LaunchCNameRight1" + id, "com.example.gone.Main").commit();
		// The widget was drawn with default settings when it was placed, so it must be redrawn
		// before its click intents follow the new actions.
		redraw();

		Intent left = tap(id, R.id.btnLeftTap);
		assertEquals(new ComponentName(NOTES, NOTES + ".Main"), left.getComponent());
		assertEquals(id, left.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		Intent right = tap(id, R.id.btnRightTap);
		assertEquals(Settings.class.getName(), right.getComponent().getClassName());
		assertEquals(id, right.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void batteryInfoTapShowsTheBatteryDetails() throws Exception {
		// The broadcast is sticky, so code that asks for the battery state later still gets it.
		// Voltage 4123 and temperature 312 are expected as 4.123V and 31.2°C: 4123 / 1000 and 312
		// / 10.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
			.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
			.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
			.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
			.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
			.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
		int id = Widgets.place(WidgetProviderBattery.class);
		prefs.edit().putInt("LaunchActionBattery" + id, 2).commit();
		redraw();

		Intent tap = tap(id, R.id.battery);
		assertEquals(BatteryInfoDialog.class.getName(), tap.getComponent().getClassName());
		Activity dialog = Robolectric.buildActivity(BatteryInfoDialog.class, tap).setup().get();
		Widgets.idle();
		int[] views = { R.id.tvBatLevel, R.id.tvBatVoltage, R.id.tvBatTemperature, R.id.tvBatPlugged, R.id.tvBatStatus,
			R.id.tvBatHealth, R.id.tvBatTechnology };
		List<String> shown = new ArrayList<String>();
		for (int view : views) {
			shown.add(((TextView)dialog.findViewById(view)).getText().toString());
		}
		assertEquals("[57%, 4.123V, 31.2\u00B0C, AC, Charging, Good, Li-ion]", shown.toString());
		dialog.findViewById(R.id.tableLayout).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void folderLinkPickedInSettingsLauncherOpensThatFolder() throws Exception {
		// Both classes are needed: settings starts the picker, and a tap can open the folder only
		// while the folder's TapLauncher resolves.
		install(FOLDER, FOLDER + ".shortcutProvider.ShortcutProvider", FOLDER + ".TapLauncher");
		int id = Widgets.place(WidgetProvider2x1.class);
		SettingsLauncher settings = Robolectric.buildActivity(SettingsLauncher.class,
			new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
		settings.findViewById(R.id.flagLaunchLeftStyle).performClick();
		// Item 3 of the launch style list is the folder link, so the slot button then asks the
		// folder app's shortcut provider for a folder.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		settings.findViewById(R.id.flagLaunch_Left1).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(FOLDER + ".shortcutProvider.ShortcutProvider", pick.intent.getComponent().getClassName());
		Intent shortcut = new Intent().putExtra("IDFOLDER", 7L);
		// The reply carries a shortcut intent that holds only the folder id 7, and the tap is
		// expected to pass that id on.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut));
		settings.findViewById(R.id.btnOk).performClick();
		redraw();

		Intent tap = tap(id, R.id.btnLeftTap);
		assertEquals(new ComponentName(FOLDER, FOLDER + ".TapLauncher"), tap.getComponent());
		assertEquals(7L, tap.getLongExtra("IDFOLDER", -1));

		// Without the folder app the tap opens Settings
		shadowOf(app.getPackageManager()).removePackage(FOLDER);
		redraw();
		assertEquals(Settings.class.getName(), tap(id, R.id.btnLeftTap).getComponent().getClassName());
	}
}
