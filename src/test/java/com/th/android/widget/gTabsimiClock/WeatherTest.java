/*
 * Tests the weather settings and the weather shown on widgets against WeatherServer, which setUp
 * starts on a free port and installs as the app's HTTP proxy through system properties. Lookups
 * and fetches finish on other threads, so await polls a condition while idling the main looper.
 * tick sends the minute broadcast, on which the providers redraw and ask for any refresh that is
 * due. Settings are written straight into shared preferences under keys ending in the widget id,
 * and wNextRefresh shows when the next fetch is due.
 */
package com.th.android.widget.gTabsimiClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.WeatherServer;

/** Weather settings, and weather on the widgets from the stand-in service, by city or GPS. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private HttpServer server;
	private Context context;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port. The places file path is relative to the
		// working directory, so the tests must run from the project root.
		server = WeatherServer.start(0, Paths.get("stubs/places.txt"));
		// The Java HTTP client reads these properties for each plain http connection, so the app's
		// requests to any host go to the local server.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		// Clearing the properties keeps a later test from sending requests to a port that is no
		// longer served.
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	// Robolectric's default network is a connected one
	private void setConnected(boolean connected) {
		// A null active network models having no connection.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	// The lookups and fetches run on their own threads and post their results to the main looper
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Waits at most 500 rounds of 20 ms, about ten seconds. The condition is then asserted
		// once more, so a timeout fails as an ordinary assertion.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			Widgets.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static SettingsWeather openSettings(Intent extras, String city, String country) {
		SettingsWeather a = Robolectric.buildActivity(SettingsWeather.class, extras).setup().get();
		((EditText) a.findViewById(R.id.etCity)).setText(city);
		((EditText) a.findViewById(R.id.etCountry)).setText(country);
		// The test button starts the lookup, and its result appears later, so callers await it.
		a.findViewById(R.id.btnTestLocation).performClick();
		return a;
	}

	// The minute tick: each provider redraws its widgets, and a weather refresh that is due is asked for
	private void tick() {
		context.sendBroadcast(new Intent(WidgetProvider.UPDATE));
		Widgets.idle();
	}

	private void assertRetryInTenMinutes(int id, long before) {
		long next = prefs.getLong("wNextRefresh" + id, 0);
		// Expects a ten-minute retry, 600000 ms, counted from a moment between before and now.
		// With before at T and the check at T+2000, next must lie between T+600000 and T+602000.
		assertTrue(next >= before + 600000 && next <= System.currentTimeMillis() + 600000);
	}

	@Test
	public void settingsFindTheLocationAndOkSavesTheChoices() throws Exception {
		// Widget 7 is never placed; the settings activity only writes preferences under that id.
		SettingsWeather a = openSettings(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7), "berlin", "Germany");
		await(() -> "Location found".equals(text(a, R.id.tvTestLocation1)));
		// Lowercase berlin with Germany finds the place because the server compares texts with
		// case ignored and spaces collapsed.
		assertEquals("Berlin Germany (Berlin)", text(a, R.id.tvTestLocation2));

		a.findViewById(R.id.flagTemperatureUnit).performClick();
		// Item 1 is Celsius and is saved as TemperatureUnit 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Unit: Celsius", text(a, R.id.flagTemperatureUnitText));
		((EditText) a.findViewById(R.id.flagUpdateEdit)).setText("2");
		// Each flag click turns its option on. wLocationAware is not clicked and is expected to be
		// false.
		a.findViewById(R.id.flagShowWeather).performClick();
		a.findViewById(R.id.flagShowCity).performClick();
		a.findViewById(R.id.flagColorWeather).performClick();
		ShadowActivity sa = shadowOf(a);
		Intent picker = sa.getNextStartedActivityForResult().intent;
		assertEquals(ColorPicker.class.getName(), picker.getComponent().getClassName());
		// The picker's colour sets only the weather colour; the temperature colour keeps its white
		// default.
		sa.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("BgColor", Color.GREEN));
		a.findViewById(R.id.btnOk).performClick();

		assertEquals(Activity.RESULT_OK, sa.getResultCode());
		assertTrue(a.isFinishing());
		// The city is saved as typed, and the woeid is the one the lookup returned.
		assertEquals("638242", prefs.getString("wWoeid7", null));
		assertEquals("berlin", prefs.getString("wCity7", null));
		assertEquals(1, prefs.getInt("TemperatureUnit7", -1));
		assertEquals(2, prefs.getInt("wInterval7", -1));
		assertEquals(Color.GREEN, prefs.getInt("wWColor7", 0));
		assertEquals(Color.WHITE, prefs.getInt("wTColor7", 0));
		assertTrue(prefs.getBoolean("DisplayWeather7", false));
		assertTrue(prefs.getBoolean("DisplayWeatherLocation7", false));
		assertFalse(prefs.getBoolean("wLocationAware7", true));
	}

	@Test
	public void settingsRefuseOkWithoutAFoundLocation() throws Exception {
		// A weather widget (widgetType 2) always shows weather, so it needs a location
		SettingsWeather a = openSettings(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7).putExtra("widgetType", 2), "Atlantis", "Nowhere");
		// The server matches no place for this text, so its answer has count 0 and holds no woeid.
		await(() -> "Location NOT found".equals(text(a, R.id.tvTestLocation1)));
		assertEquals("", text(a, R.id.tvTestLocation2));

		a.findViewById(R.id.btnOk).performClick();
		assertEquals("Please test if location is valid", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test
	public void widgetsRefreshWhenDueAndShowTheWeatherInCelsiusAndFahrenheit() throws Exception {
		setConnected(true);
		int weather = Widgets.place(WidgetProviderWeather.class);
		int clock = Widgets.place(WidgetProvider4x1.class);
		// The clock sets no TemperatureUnit and is expected to show Fahrenheit. The place's 21, 24
		// and 14 °C become 69.8, 75.2 and 57.2, which the server rounds to 70, 75 and 57.
		prefs.edit().putString("wWoeid" + weather, "638242").putInt("TemperatureUnit" + weather, 1).putInt("wInterval" + weather, 3)
				.putBoolean("DisplayWeatherLocation" + weather, true).putInt("wWColor" + weather, Color.GREEN)
				.putString("wWoeid" + clock, "638242").putInt("wInterval" + clock, 3).putBoolean("DisplayWeather" + clock, true).commit();
		long before = System.currentTimeMillis();
		tick();
		await(() -> "21\u00B0".equals(Widgets.text(weather, R.id.tvCTemp)) && "70\u00B0".equals(Widgets.text(clock, R.id.tvCTemp)));

		assertEquals("24\u00B0/14\u00B0", Widgets.text(weather, R.id.tvTempRange));
		assertEquals("Berlin", Widgets.text(weather, R.id.tvWLocation));
		Bitmap icon = ((BitmapDrawable) ((ImageView) Widgets.view(weather).findViewById(R.id.weatherImg)).getDrawable()).getBitmap();
		// The icon must equal the condition's drawable tinted with wWColor, pixel for pixel.
		assertTrue(icon.sameAs(WidgetUpdater.tintBitmapResource(context, R.drawable.wc30, Color.GREEN)));
		// wInterval counts hours, so the next refresh is at least 3 × 3600000 ms after the tick.
		assertTrue(prefs.getLong("wNextRefresh" + weather, 0) >= before + 3 * 3600000);
		assertEquals("75\u00B0/57\u00B0", Widgets.text(clock, R.id.tvTempRange));
		// The result is empty, not null: the clock layout has the view, but DisplayWeatherLocation
		// is off for this widget.
		assertEquals("", Widgets.text(clock, R.id.tvWLocation));
	}

	@Test
	public void gpsLocationLeadsToTheNearestPlacesWeather() throws Exception {
		setConnected(true);
		ShadowLocationManager gps = shadowOf(context.getSystemService(LocationManager.class));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		int id = Widgets.place(WidgetProviderWeather.class);
		// The widget is location-aware and has no woeid, so the place must come from the GPS fix
		// through reverse geocoding.
		prefs.edit().putBoolean("wLocationAware" + id, true).putInt("TemperatureUnit" + id, 1).putInt("wInterval" + id, 3)
				.putBoolean("DisplayWeatherLocation" + id, true).commit();
		tick();
		// while the location is looked up, a launcher that rebuilds the widget still shows its weather
		shadowOf(AppWidgetManager.getInstance(context)).reconstructWidgetViewAsIfPhoneWasRotated(id);
		assertNotNull(Widgets.text(id, R.id.tvCTemp));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.2);
		here.setLongitude(11.5);
		here.setTime(System.currentTimeMillis());
		// The server picks the place nearest this point by great-circle distance, and the test
		// expects that place to be Munich.
		gps.simulateLocation(here);
		await(() -> "12\u00B0".equals(Widgets.text(id, R.id.tvCTemp)));
		assertEquals("15\u00B0/8\u00B0", Widgets.text(id, R.id.tvTempRange));
		assertEquals("Munich", Widgets.text(id, R.id.tvWLocation));
	}

	@Test
	public void noConnectionOrAFailedFetchRetriesInTenMinutesAndKeepsTheValuesShown() throws Exception {
		// The stored current, high and low values are what the widget shows when no fetch
		// succeeds.
		setConnected(false);
		int id = Widgets.place(WidgetProviderWeather.class);
		prefs.edit().putString("wWoeid" + id, "638242").putInt("TemperatureUnit" + id, 1).putInt("wInterval" + id, 3)
				.putString("wCurrentTemp" + id, "5").putString("wCurrentTempHigh" + id, "9").putString("wCurrentTempLow" + id, "1").commit();
		long before = System.currentTimeMillis();
		tick();
		// time enough for a fetch that should not happen
		Thread.sleep(1000);
		Widgets.idle();
		assertRetryInTenMinutes(id, before);
		assertEquals("5\u00B0", Widgets.text(id, R.id.tvCTemp));

		setConnected(true);
		// The connection is back, but with the server stopped the fetch itself fails.
		server.stop(0);
		// Resetting wNextRefresh makes a refresh due again and lets await see when the failed
		// fetch writes its new retry time.
		prefs.edit().putLong("wNextRefresh" + id, 0).commit();
		before = System.currentTimeMillis();
		tick();
		await(() -> prefs.getLong("wNextRefresh" + id, 0) != 0 && "5\u00B0".equals(Widgets.text(id, R.id.tvCTemp)));
		assertRetryInTenMinutes(id, before);
		assertEquals("9\u00B0/1\u00B0", Widgets.text(id, R.id.tvTempRange));
	}
}
