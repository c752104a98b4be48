/*
 * Lets the user edit two date-format patterns, one for hours and one for minutes, plus an AM/PM
 * flag, for the one widget named by the app-widget id in the launch intent. onCreate first presets
 * a canceled result, then binds the views, wires the listeners and only then fills the fields from
 * shared preferences, so LoadSettings must run after InitView. The test button previews each
 * pattern by formatting the current time with it. OK hands the three values back in the result
 * intent instead of writing them to preferences.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsTime extends Activity {
	private LinearLayout btnOk;
	private LinearLayout btnCancel;
	private int appWidgetId;
	private EditText flagTimeHourFormat;
	private EditText flagTimeMinuteFormat;
	private Button btnTestDateFormat;
	private TextView resultTimeHoursFormat;
	private TextView resultTimeMinutesFormat;
	private LinearLayout flagShowAMPM;
	private ImageView flagShowAMPMCb;
	/**
	 * Current AM/PM choice; both the toggle listener and LoadSettings keep the checkbox image in
	 * step with it.
	 */
	private Boolean flagTimeFormatShowAmPm = false;

	/**
	 * Formats the current time with the given SimpleDateFormat pattern, so "HH" at 14:05 yields
	 * "14". An invalid pattern throws IllegalArgumentException, and the preview then shows the
	 * exception message, or a fixed error text when the message is null, instead of failing.
	 */
	private String getTimeText(final String format) {
		String dateString;
		try {
			final SimpleDateFormat formatter = new SimpleDateFormat(format);
			final Date currentDate = new Date();
			dateString = formatter.format(currentDate);
		} catch (final IllegalArgumentException e) {
			dateString = "Error parsing format! ";
			final String err = e.getMessage();
			if (err != null) {
				dateString = err;
			}
		}

		return dateString;

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settingstime);

		final Intent launchIntent = getIntent();
		final Bundle extras = launchIntent.getExtras();

		// Without extras appWidgetId stays 0, the default value of an int field.
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		final Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		// Set before anything else, so leaving by Back or Cancel reports RESULT_CANCELED together
		// with the widget id.
		setResult(RESULT_CANCELED, cancelResultValue);

		InitView();
		InitListener();

		LoadSettings();
	}

	/**
	 * Keys end with the widget id, so widget 7 reads "TimeFormatHours7". Missing keys give empty
	 * patterns and AM/PM off.
	 */
	private void LoadSettings() {
		final SharedPreferences settings = getSharedPreferences(
				"gTabSiMiClockWidget", MODE_PRIVATE);
		flagTimeHourFormat
				.setText(settings.getString("TimeFormatHours" + appWidgetId, ""));
		flagTimeMinuteFormat.setText(settings.getString("TimeFormatMinutes"
				+ appWidgetId, ""));
		flagTimeFormatShowAmPm = settings.getBoolean("TimeFormatShowAmPm"
				+ appWidgetId, false);
		if (flagTimeFormatShowAmPm) {
			flagShowAMPMCb.setImageResource(R.drawable.settingsbtncheckboxon);
		} else {
			flagShowAMPMCb.setImageResource(R.drawable.settingsbtncheckboxoff);
		}
	}

	private void InitView() {
		btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
		btnOk = (LinearLayout) findViewById(R.id.btnOk);
		btnTestDateFormat = (Button) findViewById(R.id.btnTestDateFormat);

		flagTimeHourFormat = (EditText) findViewById(R.id.flagTimeHourFormat);
		flagTimeMinuteFormat = (EditText) findViewById(R.id.flagTimeMinutesFormat);

		resultTimeHoursFormat = (TextView) findViewById(R.id.resultTimeHoursFormat);
		resultTimeMinutesFormat = (TextView) findViewById(R.id.resultTimeMinutesFormat);

		flagShowAMPM = (LinearLayout) findViewById(R.id.flagShowAMPM);
		flagShowAMPMCb = (ImageView) findViewById(R.id.flagShowAMPMCb);
	}

	private void InitListener() {
		flagShowAMPM.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (flagTimeFormatShowAmPm) {
					flagTimeFormatShowAmPm = false;
					flagShowAMPMCb
							.setImageResource(R.drawable.settingsbtncheckboxoff);
				} else {
					flagTimeFormatShowAmPm = true;
					flagShowAMPMCb
							.setImageResource(R.drawable.settingsbtncheckboxon);
				}

			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// These keys differ from the preference keys read in LoadSettings and carry no
				// widget id. This activity itself writes nothing to preferences.
				final Bundle resultValue = new Bundle();
				resultValue.putString("TimeFormatHour", flagTimeHourFormat
						.getText().toString());
				resultValue.putString("TimeFormatMinute", flagTimeMinuteFormat
						.getText().toString());
				resultValue.putBoolean("TimeFormatAMPM",
						flagTimeFormatShowAmPm);
				final Intent intent = new Intent();
				intent.putExtras(resultValue);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		btnTestDateFormat.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				resultTimeHoursFormat.setText("Hours: "
						+ getTimeText(flagTimeHourFormat.getText().toString()));
				resultTimeMinutesFormat.setText("Minutes: "
						+ getTimeText(flagTimeMinuteFormat.getText()
								.toString()));
			}
		});
	}

}
