/*
 * Robolectric tests of the widget configure screen Settings and the screens it starts for a
 * result. Each test opens an activity for a widget id and drives its views. Where a child screen
 * is involved, the test hands the child's result back to its parent by hand, then presses OK and
 * reads the saved keys, which are a base name followed by that id. They cover a preset date format
 * and the week toggle, OK against Cancel, capping in the colour picker, custom date and time
 * patterns with their error text, battery options and the About screen.
 */
package com.th.android.widget.gTabsimiClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The configure screen and the screens it opens: preview, OK/Cancel, colour picker, custom date
 * and time patterns, battery settings, About.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs() {
		return context.getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
	}

	/**
	 * Every screen reads its widget id from this extra, and the keys it saves end in that id.
	 */
	private static Intent forWidget(Class<?> cls, int id) {
		return new Intent(RuntimeEnvironment.getApplication(), cls)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
	}

	/**
	 * setup() carries the activity through create, start and resume, so its views and listeners
	 * are ready when the test touches them.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		// performClick returns false when the view has no click listener, which fails the test
		// here.
		assertTrue(a.findViewById(id).performClick());
	}

	/** Hands the result of child, which a started for a result, back to a. */
	private static void returnResult(Activity a, Activity child) {
		// Takes the next started-for-result intent off the queue, so results must be returned in
		// the order the children were started.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		ShadowActivity sc = shadowOf(child);
		shadowOf(a).receiveResult(started.intent, sc.getResultCode(), sc.getResultIntent());
	}

	private static ShadowActivity.IntentForResult peekStarted(Activity a, Class<?> cls) {
		// Peeks without removing the intent, so returnResult can still take the same one later; it
		// also checks which activity was started.
		ShadowActivity.IntentForResult started = shadowOf(a).peekNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	@Test
	public void presetDateFormatAndWeekToggleChangePreviewOkSavesCancelDoesNot() {
		Settings s = start(Settings.class, forWidget(Settings.class, 7));
		// While the week toggle is on, the preview appends today's week of the year in
		// parentheses.
		String week = " (" + new SimpleDateFormat("w").format(new Date()) + ")";

		click(s, R.id.flagDateFormat);
		// Item 3 of the preset list is dd.MM.yyyy, as the preview and the saved DateFormat7
		// confirm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		assertEquals(today + week, text(s, R.id.tvDate));
		// The toggle starts on, so one click turns the week suffix off.
		click(s, R.id.flagShowWeek);
		assertEquals(today, text(s, R.id.tvDate));

		click(s, R.id.btnOk);
		assertEquals("dd.MM.yyyy", prefs().getString("DateFormat7", null));
		assertFalse(prefs().getBoolean("WeakOfYear7", true));
		// DateFormatUser false marks a preset, as opposed to a pattern typed in SettingsDate.
		assertFalse(prefs().getBoolean("DateFormatUser7", true));
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The result carries the widget id back, as an app-widget configure activity's result
		// must.
		assertEquals(7, shadowOf(s).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		boolean sent = false;
		// OK must also broadcast the UPDATE action, which WidgetProvider answers by redrawing its
		// widgets.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			sent |= "com.th.android.widget.gTabsimiClock.GTABSIMICLOCK_UPDATE".equals(i.getAction());
		}
		assertTrue(sent);

		Settings c = start(Settings.class, forWidget(Settings.class, 8));
		click(c, R.id.flagShowWeek);
		// Cancel discards the toggled week setting, so nothing is written for widget 8.
		click(c, R.id.btnCancel);
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		assertFalse(prefs().contains("WeakOfYear8"));
	}

	@Test
	public void colourPickerReturnsSliderColourCapsTypedNumberAndSettingsSavesIt() {
		Settings s = start(Settings.class, forWidget(Settings.class, 2));
		click(s, R.id.flagColorBackground);
		// The intent is only peeked here, so returnResult can take it off the queue later.
		ColorPicker p = start(ColorPicker.class, peekStarted(s, ColorPicker.class).intent);

		((SeekBar)p.findViewById(R.id.sbBgAlpha)).setProgress(255);
		((SeekBar)p.findViewById(R.id.sbBgRed)).setProgress(10);
		((SeekBar)p.findViewById(R.id.sbBgBlue)).setProgress(30);
		((EditText)p.findViewById(R.id.tvBgGreen)).setText("300");
		assertEquals(255, ((SeekBar)p.findViewById(R.id.sbBgGreen)).getProgress());
		click(p, R.id.btnOk);
		returnResult(s, p);

		click(s, R.id.btnOk);
		// argb(255, 10, 255, 30): alpha, red and blue come from the sliders, green from the capped
		// typed value.
		assertEquals(Color.argb(255, 10, 255, 30), prefs().getInt("BgColor2", 0));
	}

	@Test
	public void customDatePatternIsPreviewedAndSaved() {
		Settings s = start(Settings.class, forWidget(Settings.class, 4));
		click(s, R.id.flagDateFormat);
		// Item 0 of the date list opens the custom pattern screen instead of choosing a preset.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SettingsDate d = start(SettingsDate.class, peekStarted(s, SettingsDate.class).intent);

		EditText pattern = (EditText)d.findViewById(R.id.flagDateFormat);
		// q is no SimpleDateFormat pattern letter, so testing the pattern shows the exception's
		// message instead of a date.
		pattern.setText("qq");
		click(d, R.id.btnTestDateFormat);
		assertTrue(text(d, R.id.resultDateFormat).contains("Illegal pattern character"));
		pattern.setText("yyyy");
		click(d, R.id.btnTestDateFormat);
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), text(d, R.id.resultDateFormat));
		click(d, R.id.btnOk);
		returnResult(s, d);

		click(s, R.id.btnOk);
		assertEquals("yyyy", prefs().getString("DateFormat4", null));
		// DateFormatUser true marks a typed pattern.
		assertTrue(prefs().getBoolean("DateFormatUser4", false));
	}

	@Test
	public void customTimePatternsArePreviewedAndSaved() {
		Settings s = start(Settings.class, forWidget(Settings.class, 6));
		click(s, R.id.flagTimeFormat);
		// Item 0 of the time list likewise opens the custom time screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SettingsTime t = start(SettingsTime.class, peekStarted(s, SettingsTime.class).intent);

		((EditText)t.findViewById(R.id.flagTimeHourFormat)).setText("HH");
		((EditText)t.findViewById(R.id.flagTimeMinutesFormat)).setText("qq");
		click(t, R.id.flagShowAMPM);
		click(t, R.id.btnTestDateFormat);
		assertEquals("Hours: " + new SimpleDateFormat("HH").format(new Date()), text(t, R.id.resultTimeHoursFormat));
		// Hours and minutes are tested separately, so a bad minutes pattern does not hide the
		// hours result.
		assertTrue(text(t, R.id.resultTimeMinutesFormat).contains("Illegal pattern character"));
		((EditText)t.findViewById(R.id.flagTimeMinutesFormat)).setText("mm");
		click(t, R.id.btnOk);
		returnResult(s, t);
		assertEquals("User defined", text(s, R.id.flagTimeFormatText));

		click(s, R.id.btnOk);
		// TimeFormat 0 is the same list position that opened the custom screen.
		assertEquals(0, prefs().getInt("TimeFormat6", -1));
		assertEquals("HH", prefs().getString("TimeFormatHours6", null));
		assertEquals("mm", prefs().getString("TimeFormatMinutes6", null));
		assertTrue(prefs().getBoolean("TimeFormatShowAmPm6", false));
	}

	@Test
	public void batterySettingsSaveTheirChoicesAndBatteryWidgetKeepsBatteryShown() {
		Intent i = forWidget(SettingsBattery.class, 3);
		SettingsBattery b = start(SettingsBattery.class, i);
		// Showing the battery starts off for this widget, so one click turns it on.
		click(b, R.id.flagShowBattery);
		click(b, R.id.flagColorBattery);
		ColorPicker p = start(ColorPicker.class, peekStarted(b, ColorPicker.class).intent);
		((SeekBar)p.findViewById(R.id.sbBgRed)).setProgress(255);
		// Only red was set, yet the saved colour is 255 in every channel, so the other channels
		// start at 255 in this picker.
		click(p, R.id.btnOk);
		returnResult(b, p);
		click(b, R.id.btnOk);
		assertTrue(prefs().getBoolean("DisplayBattery3", false));
		assertEquals(Color.argb(255, 255, 255, 255), prefs().getInt("bSColor3", 0));

		// widgetType 1 marks the battery widget; there the show-battery flag stays on even after a
		// click.
		SettingsBattery locked = start(SettingsBattery.class, forWidget(SettingsBattery.class, 11).putExtra("widgetType", 1));
		click(locked, R.id.flagShowBattery);
		click(locked, R.id.btnOk);
		assertTrue(prefs().getBoolean("DisplayBattery11", false));
	}

	@Test
	public void aboutOpensFromSettingsAndCloses() {
		Settings s = start(Settings.class, forWidget(Settings.class, 1));
		click(s, R.id.btnAbout);
		// About is started plainly, not for a result.
		Intent started = shadowOf(s).getNextStartedActivity();
		assertEquals(About.class.getName(), started.getComponent().getClassName());
		About a = start(About.class, started);
		assertEquals(context.getString(R.string.app_name), text(a, R.id.headerText));
		click(a, R.id.btnBack);
		assertTrue(a.isFinishing());
	}
}
