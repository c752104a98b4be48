/*
 * Robolectric tests of the tap-slot screen SettingsLauncher. The first test follows a slot through
 * ViewSelectApp. The picker lists launcher apps sorted by label, closes its progress dialog when
 * torn down while loading, and returns the tapped app; OK then stores its label, package and class
 * under the slot's keys. The second test picks the SiMi Folder style and checks that a slot tap
 * then only warns, because no SiMi Folder app is installed.
 */
package com.th.android.widget.gTabsimiClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Tap settings: a slot picks an app through ViewSelectApp, and the SiMi Folder style without
 * SiMi Folder installed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLauncherTest {

	/**
	 * Registers a fake launchable activity pkg.Main with the given label, so a MAIN/LAUNCHER query
	 * finds it.
	 */
	private static void install(String pkg, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		ActivityInfo info = pm.addActivityIfNotPresent(cn);
		// loadLabel returns nonLocalizedLabel when it is set, so this is the label the picker
		// sorts and shows.
		info.nonLocalizedLabel = label;
		pm.addOrUpdateActivity(info);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cn, filter);
	}

	private static SettingsLauncher startLauncher(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsLauncher.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return Robolectric.buildActivity(SettingsLauncher.class, intent).setup().get();
	}

	@Test
	public void slotPicksAppFromSortedListAndOkStoresIt() throws Exception {
		// Neither install order nor package order is label order.
		install("org.example.c", "Alpha");
		install("org.example.a", "Zebra");
		install("org.example.b", "Mango");
		SettingsLauncher s = startLauncher(5);
		// Left slot 2 of widget 5; its saved keys are the base name, the side, slot digit 2 and
		// then id 5.
		s.findViewById(R.id.flagLaunch_Left2).performClick();
		ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
		assertEquals(ViewSelectApp.class.getName(), started.intent.getComponent().getClassName());

		// Turned while the list loads, the picker closes its progress dialog with it.
		Robolectric.buildActivity(ViewSelectApp.class, started.intent).create().start().stop().destroy();
		// The latest dialog is the one the destroyed picker opened, and it must no longer be
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A second, fresh picker instance is the one the rest of the test drives.
		ViewSelectApp v = Robolectric.buildActivity(ViewSelectApp.class, started.intent).setup().get();
		ListView list = (ListView)v.findViewById(android.R.id.list);
		// The list is filled on a worker thread, then bound on the main looper.
		for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getCount() < 3
				&& System.currentTimeMillis() < end;) {
			// Sleeping lets the worker run, and idling then runs the binding it posted. The loop
			// gives up after 10 s, leaving the count assertion to report the failure.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		String[] labels = new String[3];
		for (int i = 0; i < 3; i++) {
			labels[i] = ((ResolveInfo)list.getAdapter().getItem(i)).loadLabel(v.getPackageManager()).toString();
		}
		// Alpha, Mango and Zebra come from packages c, b and a, so only sorting by label yields
		// this order.
		assertEquals("Alpha,Mango,Zebra", String.join(",", labels));
		// A row built fresh for item 0 shows the label on top and the package name below.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Alpha", ((TextView)row.findViewById(R.id.toptext)).getText().toString());
		assertEquals("org.example.c", ((TextView)row.findViewById(R.id.bottomtext)).getText().toString());

		shadowOf(list).performItemClick(0);
		// Tapping an item sets the result and finishes the picker at once.
		assertTrue(v.isFinishing());
		// The picker's result is handed to the launcher by hand, under the intent that started the
		// picker.
		shadowOf(s).receiveResult(started.intent, shadowOf(v).getResultCode(), shadowOf(v).getResultIntent());
		assertEquals("Alpha", ((TextView)s.findViewById(R.id.flagLaunchText_Left2)).getText().toString());

		// OK must return RESULT_OK and write the three slot keys for the picked app.
		s.findViewById(R.id.btnOk).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		SharedPreferences prefs = s.getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
		// LaunchName holds the label, LaunchPName the package and LaunchCName the activity's class
		// name.
		assertEquals("Alpha", prefs.getString("LaunchNameLeft25", null));
		assertEquals("org.example.c", prefs.getString("LaunchPNameLeft25", null));
		assertEquals("org.example.c.Main", prefs.getString("LaunchCNameLeft25", null));
	}

	@Test
	public void simiFolderStyleWithoutSimiFolderShowsNotInstalled() {
		SettingsLauncher s = startLauncher(6);
		s.findViewById(R.id.flagLaunchLeftStyle).performClick();
		// Index 3 of the style list is the SiMi Folder entry, as the next assertion confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("SiMi Folder", ((TextView)s.findViewById(R.id.flagLaunchLeftStyleText)).getText().toString());

		s.findViewById(R.id.flagLaunch_Left1).performClick();
		// With that style, a slot tap warns that SiMi Folder is missing and starts no picker.
		assertEquals("SiMi Folder not installed!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivityForResult());
	}
}
