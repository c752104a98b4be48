/*
 * Shows a full-screen panel of current battery readings that closes when tapped. onCreate looks up
 * the table and its text views and builds one inner BatteryListener. onResume registers that
 * listener for the battery-changed broadcast and onPause unregisters it, so readings update only
 * while the activity is in the foreground. Each broadcast is read in onReceive, formatted through
 * formatVoltage and formatTemp, and written straight into the activity's text views.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TextView;

public class BatteryInfoDialog extends Activity {

	/**
	 * Created once in onCreate and reused for every register and unregister pair; onResume and
	 * onPause must use this same instance, because unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	private BatteryListener intentReceiver = null;

	private TableLayout tableLayout;
	private TextView tvBatLevel;
	private TextView tvBatVoltage;
	private TextView tvBatTemperature;
	private TextView tvBatPlugged;
	private TextView tvBatHealth;
	private TextView tvBatStatus;
	private TextView tvBatTechnology;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since requesting a window feature after the content is
		// set throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.batteryinfo);

		tableLayout = (TableLayout) this.findViewById(R.id.tableLayout);
		tvBatLevel = (TextView) this.findViewById(R.id.tvBatLevel);
		tvBatVoltage = (TextView) this.findViewById(R.id.tvBatVoltage);
		tvBatTemperature = (TextView) this
				.findViewById(R.id.tvBatTemperature);
		tvBatPlugged = (TextView) this.findViewById(R.id.tvBatPlugged);
		tvBatStatus = (TextView) this.findViewById(R.id.tvBatStatus);
		tvBatHealth = (TextView) this.findViewById(R.id.tvBatHealth);
		tvBatTechnology = (TextView) this.findViewById(R.id.tvBatTechnology);

		intentReceiver = new BatteryListener();

		// Tapping anywhere on the table dismisses the panel.
		tableLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The battery-changed broadcast is sticky, so registering here delivers the latest battery
		// state at once instead of waiting for the next change.
		this.registerReceiver(intentReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with the registration in onResume; the listener writes into this activity's
		// views, so it is removed whenever the activity leaves the foreground.
		this.unregisterReceiver(intentReceiver);
	}

	/**
	 * Non-static inner class, so onReceive can reach the outer activity's text views directly.
	 */
	public class BatteryListener extends BroadcastReceiver {

		/**
		 * temperature in tenths of a degree Celsius
		 **/
		public String formatTemp(int temp, boolean temperat_in_fahrenheit) {
			double tempValue;
			String temperat_suffix;

			if (temperat_in_fahrenheit) {
				// The tenths value is scaled by 9/5, rounded, divided by ten and then offset by
				// 32: 250 gives 2250 / 5.0 = 450.0, which rounds to 450, becomes 45.0 and ends as
				// 77.0°F.
				tempValue = temp * 9 / 5.0;
				tempValue = Math.round(tempValue) / 10.0;
				tempValue += 32;
				temperat_suffix = "\u00B0F";
			} else {
				// The Celsius path only divides by ten, so 250 gives 25.0°C.
				tempValue = temp / 10.0;
				temperat_suffix = "\u00B0C";
			}

			// String.valueOf on a double keeps at least one decimal, so whole values show as
			// 25.0°C rather than 25°C.
			return String.valueOf(tempValue) + temperat_suffix;
		}

		public String formatVoltage(int milliVolt) {
			// Floating division turns millivolts into volts, so 4123 gives "4.123V" and 4000 gives
			// "4.0V".
			String mV = String.valueOf(milliVolt / 1000.0);
			return mV + "V";
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every numeric extra falls back to 0 when the broadcast lacks it.
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			int temperature = intent.getIntExtra(
					BatteryManager.EXTRA_TEMPERATURE, 0);
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			String technology = intent
					.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

			// Integer percentage of the reported scale, truncated: level 87 of scale 100 gives 87,
			// and level 50 of scale 200 gives 25.
			int BatPercent = level * 100 / scale;

			tvBatLevel.setText(String.valueOf(BatPercent) + "%");
			tvBatVoltage.setText(formatVoltage(voltage));
			// False is passed here, so the panel shows Celsius.
			tvBatTemperature.setText(formatTemp(temperature, false));

			// Only AC and USB get names; any other plug code, including 0 when unplugged, shows a
			// dash.
			switch (plugged) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				tvBatPlugged.setText("AC");
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				tvBatPlugged.setText("USB");
				break;
			default:
				tvBatPlugged.setText("-");
				break;
			}

			// A status code that matches no case is shown as its raw number.
			switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
				tvBatStatus.setText("Charging");
				break;
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
				tvBatStatus.setText("Discharging");
				break;
			case BatteryManager.BATTERY_STATUS_FULL:
				tvBatStatus.setText("Full");
				break;
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
				tvBatStatus.setText("Not Charging");
				break;
			case BatteryManager.BATTERY_STATUS_UNKNOWN:
				tvBatStatus.setText("Unknown");
				break;
			default:
				tvBatStatus.setText(String.valueOf(status));
				break;
			}

			// As with status, an unmatched health code is shown as its number.
			switch (health) {
			case BatteryManager.BATTERY_HEALTH_DEAD:
				tvBatHealth.setText("Dead");
				break;
			case BatteryManager.BATTERY_HEALTH_GOOD:
				tvBatHealth.setText("Good");
				break;
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:
				tvBatHealth.setText("Over Heat");
				break;
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
				tvBatHealth.setText("Over Voltage");
				break;
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
				tvBatHealth.setText("Unspecified Failure");
				break;
			case BatteryManager.BATTERY_HEALTH_UNKNOWN:
				tvBatHealth.setText("Unkown");
				break;
			default:
				tvBatHealth.setText(String.valueOf(health));
				break;
			}
			// String.valueOf turns a missing technology extra into the literal text null.
			tvBatTechnology.setText(String.valueOf(technology));

		}
	}

}
