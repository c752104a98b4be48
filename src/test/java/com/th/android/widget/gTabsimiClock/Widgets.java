/*
 * Places widgets as a launcher would in the tests. place creates a widget through Robolectric's
 * widget manager and attaches the provider info read from the receiver's meta-data. Each provider
 * is registered for the simiclock command broadcast once per application, since Robolectric
 * matches manifest filters by action alone. view and text read what the widget manager currently
 * shows, and callers must call idle after each broadcast before reading views.
 */
package com.th.android.widget.gTabsimiClock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.Map;

/**
 * Test support: plays the launcher's part for the widgets, as the platform would from the manifest.
 */
public class Widgets {

	/**
	 * Namespace URI under which the android: attributes of the provider XML are looked up.
	 */
	static final String ANDROID = "http://schemas.android.com/apk/res/android";

	/**
	 * A provider left out of this list never receives UPDATECOMMAND in the tests.
	 */
	static final Class<?>[] PROVIDERS = { WidgetProvider2x1.class, WidgetProvider3x1.class, WidgetProvider4x1.class,
		WidgetProvider5x1.class, WidgetProviderBattery.class, WidgetProviderWeather.class };

	/**
	 * The application the command receivers were registered with. A new application, as each test
	 * gets, triggers a new registration.
	 */
	private static Application registeredFor;

	/**
	 * Places a widget of the provider and returns its id. The widget carries the provider info a launcher
	 * reads from the receiver's res/xml description (Settings asks for it); main-looper work is then run.
	 */
	public static int place(Class<? extends AppWidgetProvider> provider) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		registerCommands(app);
		AppWidgetProviderInfo info = providerInfo(provider);
		ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(app));
		// createWidget inflates the initial layout and runs the provider's update for the new id.
		int appWidgetId = launcher.createWidget(provider, info.initialLayout);
		// createWidget leaves the info out; a launcher keeps it with the bound widget
		ReflectionHelpers.setField(((Map<?, ?>)ReflectionHelpers.getField(launcher, "widgetInfos")).get(appWidgetId), "info", info);
		idle();
		return appWidgetId;
	}

	/** The provider info of the receiver's meta-data android.appwidget.provider. */
	public static AppWidgetProviderInfo providerInfo(Class<?> provider) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		ComponentName component = new ComponentName(app, provider);
		XmlResourceParser xml = pm.getReceiverInfo(component, PackageManager.GET_META_DATA).loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// Skips to the first start tag, the root element whose attributes describe the provider.
		while (xml.next() != XmlPullParser.START_TAG) {
		}
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = component;
		// 0 when the XML names no initial layout.
		info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
		// The configure value is taken as a class name within the app's own package.
		info.configure = new ComponentName(app.getPackageName(), xml.getAttributeValue(ANDROID, "configure"));
		return info;
	}

	/**
	 * Robolectric registers manifest receivers by action alone: the providers' UPDATECOMMAND filter with
	 * data scheme simiclock is registered here, once per application.
	 */
	public static void registerCommands(Application app) throws Exception {
		// The identity check keeps each command from being delivered twice to the same
		// application.
		if (registeredFor == app) {
			return;
		}
		registeredFor = app;
		for (Class<?> provider : PROVIDERS) {
			IntentFilter filter = new IntentFilter(WidgetProvider.UPDATECOMMAND);
			filter.addDataScheme("simiclock");
			// Each provider gets a new instance as a runtime receiver for the action with the
			// simiclock scheme, so only commands that carry a simiclock data URI reach it.
			app.registerReceiver((AppWidgetProvider)provider.getDeclaredConstructor().newInstance(), filter);
		}
	}

	/** The widget's view as the launcher shows it now. */
	public static View view(int appWidgetId) {
		return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(appWidgetId);
	}

	/** The text of a TextView in the widget, or null when the widget doesn't show that view. */
	public static String text(int appWidgetId, int viewId) {
		TextView tv = view(appWidgetId).findViewById(viewId);
		return tv == null ? null : tv.getText().toString();
	}

	/** Runs the broadcasts and other work posted to the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
