/*
 * Caches battery readings for the clock widget and asks it to redraw. On each battery-changed
 * broadcast it writes the raw level, the status code (defaulting to unknown) and the voltage into
 * the shared gTabSiMiClockWidget preferences, then sends the custom update broadcast. Any
 * exception, including one from a null action, is swallowed.
 */
package com.th.android.widget.gTabsimiClock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class Receiver_Battery extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				SharedPreferences settings = context
						.getSharedPreferences("gTabSiMiClockWidget",
								Context.MODE_PRIVATE);
				if (settings != null) {
					SharedPreferences.Editor editor = settings.edit();

					// Stores the raw level, not a percentage, and the scale is not saved.
					editor.putInt("LEVEL",
							intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
					editor.putInt("CHARGING", intent.getIntExtra(
							BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN));
					editor.putInt("VOLTAGE", intent.getIntExtra(
							BatteryManager.EXTRA_VOLTAGE, 0));
					editor.commit();
				}
				
				// Ask the gTabSiMiClock widget to update
				Intent SendUpdate = new Intent(
						"com.th.android.widget.gTabsimiClock.GTABSIMICLOCK_UPDATE");
				context.sendBroadcast(SendUpdate);				
			}
		} catch (Exception e) {}
	}
}
