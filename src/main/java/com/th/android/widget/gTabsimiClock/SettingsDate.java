/*
 * Lets the user enter a SimpleDateFormat pattern for the clock widget's date line and try it
 * against the current date. onCreate reads the widget id, preloads a canceled result carrying it,
 * then sets up views, listeners and the stored pattern in that order. LoadSettings fills the field
 * from the per-widget DateFormat key, and OK hands the typed pattern back to the caller in the
 * result intent.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsDate extends Activity {
	private EditText flagDateFormat;
	private TextView resultDateFormat;
	private LinearLayout btnOk;
	private LinearLayout btnCancel;
	private Button btnTestDateFormat;

	/**
	 * Stays 0 when launched without extras; it is appended to the preference key, as in
	 * DateFormat42.
	 */
	private int appWidgetId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingsdate);

		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Make sure we pass back the original appWidgetId
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		setResult(RESULT_CANCELED, cancelResultValue);

		InitView();
		InitListener();
		LoadSettings();
	}

	private void LoadSettings() {
		final SharedPreferences settings = getSharedPreferences(
				"gTabSiMiClockWidget", Context.MODE_PRIVATE);
		// With nothing stored, the default pattern gives the full weekday name, the full month
		// name and a two-digit day.
		flagDateFormat
				.setText(settings.getString("DateFormat" + appWidgetId, "EEEE, MMMM dd"));
	}

	private void SaveSettings() {
		SharedPreferences settings = getSharedPreferences("gTabSiMiClockWidget",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putString("DateFormat" + appWidgetId, flagDateFormat.getText()
				.toString());
		editor.commit();
	}

	private void InitView() {

		btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
		btnOk = (LinearLayout) findViewById(R.id.btnOk);
		btnTestDateFormat = (Button) findViewById(R.id.btnTestDateFormat);
		flagDateFormat = (EditText) findViewById(R.id.flagDateFormat);
		resultDateFormat = (TextView) findViewById(R.id.resultDateFormat);
	}

	private void InitListener() {

		// Cancel button
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// OK button returns the entered format
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The OK result carries only the DateFormat string; unlike the canceled result set
				// in onCreate, it has no widget id.
				Bundle resultValue = new Bundle();
				resultValue.putString("DateFormat", flagDateFormat.getText()
						.toString());
				Intent intent = new Intent();
				intent.putExtras(resultValue);
				setResult(RESULT_OK, intent);

				finish();
			}
		});

		btnTestDateFormat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String dateTime;
				try {
					// The SimpleDateFormat constructor throws IllegalArgumentException for an
					// illegal pattern letter such as q, which is caught below; an empty pattern
					// formats to an empty string.
					SimpleDateFormat formatter = new SimpleDateFormat(
							flagDateFormat.getText().toString());
					java.util.Date currentDate = new Date();

					dateTime = formatter.format(currentDate);
				} catch (IllegalArgumentException e) {
					dateTime = "Error parsing format! ";
					// The generic text is kept only when the exception has no message.
					String err = e.getMessage();
					if (err != null)
						dateTime = err;
				}
				resultDateFormat.setText(dateTime);
			}
		});
	}
}
