/*
 * Robolectric tests of backup and restore through Settings' options menu. Menu item 01 exports the
 * configured widget's settings to a fixed file on external storage, and item 02 imports that file
 * into the widget now being configured. They check which keys count as one widget's, that each
 * value keeps its type and lands under the new id, and that a missing or truncated file stores
 * nothing.
 */
package com.th.android.widget.gTabsimiClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Export and import of one widget's settings through Settings' menu.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/**
	 * The same preferences store the activities read and write, so assertions can inspect saved
	 * keys directly.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
			.getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);

	private static Settings settingsFor(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// setup() carries the activity through create, start and resume, so the widget's settings
		// are loaded before the menu is used.
		return Robolectric.buildActivity(Settings.class, intent).setup().get();
	}

	/** Picks the menu entry and answers "Yes". */
	private static void menu(Settings s, int itemId) {
		// clickMenuItem returns false when no item has itemId, failing here instead of at the
		// dialog lookup.
		assertTrue(shadowOf(s).clickMenuItem(itemId));
		AlertDialog dlg = (AlertDialog)ShadowAlertDialog.getLatestDialog();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted to the main thread by the Yes button finish before the assertions read
		// toasts or preferences.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File backupFile() {
		// The fixed file both menu actions use; the tests delete and overwrite it directly.
		return new File(Environment.getExternalStorageDirectory(), "SiMiClock/Settings.dat");
	}

	@Test
	public void exportThenImportOnAnotherWidgetRestoresOnlyThatWidgetsSettings() {
		// Widget 3's keys in four value types, plus a slot key of widget 3, a key of widget 13 and
		// LEVEL, which carries no widget id at all.
		prefs.edit()
				.putInt("BgColor3", 0xFF112233)
				.putString("DateFormat3", "yyyy")
				.putFloat("DateSize3", 12.5f)
				.putBoolean("WeakOfYear3", false)
				.putString("LaunchNameLeft13", "Slot one")   // widget 3, slot 1
				.putInt("BgColor13", 0xFF445566)             // widget 13
				.putInt("LEVEL", 50)
				.commit();
		menu(settingsFor(3), R.id.settingsMenuItem01);
		assertEquals("Settings have been saved.", ShadowToast.getTextOfLatestToast());
		assertTrue(backupFile().isFile());

		Settings s = settingsFor(9);
		menu(s, R.id.settingsMenuItem02);
		assertEquals("Settings have been loaded.", ShadowToast.getTextOfLatestToast());
		assertEquals(0xFF112233, prefs.getInt("BgColor9", 0));
		assertEquals("yyyy", prefs.getString("DateFormat9", null));
		assertEquals(12.5f, prefs.getFloat("DateSize9", 0), 0);
		assertFalse(prefs.getBoolean("WeakOfYear9", true));
		// The slot key keeps its digit: base "LaunchNameLeft1" plus id 9.
		assertEquals("Slot one", prefs.getString("LaunchNameLeft19", null));
		// "BgColor13" ends in 3, but its remainder "BgColor1" contains a digit and is no slot
		// name, so baseName rejects it for widget 3.
		assertFalse(prefs.contains("BgColor19"));
		// LEVEL does not end in 3, so it never reached the file.
		assertFalse(prefs.contains("LEVEL9"));
		// The screen shows what was imported.
		assertEquals(0xFF112233, ((ColorDrawable)s.findViewById(R.id.llContainer).getBackground()).getColor());

		// Two-digit ids: widget 1's slot 1 (LaunchNameLeft11) is none of widget 11's settings.
		prefs.edit()
				.putString("LaunchNameLeft11", "Widget one")
				.putString("LaunchNameLeft12", "Widget two")
				.commit();
		// Widget 11's export skips "LaunchNameLeft11", whose remainder "LaunchNameLeft" lacks a
		// slot digit, so importing into widget 12 leaves "Widget two" in place.
		menu(settingsFor(11), R.id.settingsMenuItem01);
		menu(settingsFor(12), R.id.settingsMenuItem02);
		assertEquals("Settings have been loaded.", ShadowToast.getTextOfLatestToast());
		assertEquals("Widget two", prefs.getString("LaunchNameLeft12", null));
	}

	@Test
	public void importWithoutFileShowsErrorAndUnreadableFileWritesNothing() throws Exception {
		// Deleted first, so the import fails on a missing file regardless of what earlier tests
		// left behind.
		backupFile().delete();
		menu(settingsFor(4), R.id.settingsMenuItem02);
		assertEquals("ERROR loading settings.", ShadowToast.getTextOfLatestToast());

		backupFile().getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(backupFile());
		out.write(new byte[] {0, 0, 0, 2, 0, 7, 'B', 'g'});   // two entries announced, the first cut short
		out.close();
		// readInt gives 2, and readUTF asks for 7 bytes but finds only 2. The EOFException makes
		// importPreferences return false before commit.
		menu(settingsFor(4), R.id.settingsMenuItem02);
		// An empty store proves that no partial entry was committed.
		assertTrue(prefs.getAll().isEmpty());
	}
}
