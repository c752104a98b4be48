/*
 * Edits the battery display options of one clock widget: text color, battery color and whether the
 * battery is shown. onCreate reads the widget id and widget type, preloads a canceled result, then
 * sets up views, listeners and stored values in that order. The color buttons open ColorPicker
 * with request codes 10 and 20, and onActivityResult copies the chosen color into a field. Nothing
 * is written to preferences until OK calls SaveSettings, so Cancel or Back discards every change.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SettingsBattery extends Activity {

	private LinearLayout llflagColorText;
	private LinearLayout llflagColorBattery;
	private LinearLayout llflagShowBattery;

	private ImageView llflagShowBatteryCb;

	private LinearLayout btnCancel;
	private LinearLayout btnOk;

	/**
	 * Stays 0 if the launching intent has no extras; it is appended to every preference key, so id
	 * 42 reads and writes bTColor42.
	 */
	private int appWidgetId;
	/**
	 * Type 1 forces the battery on: LoadSettings ignores the stored flag and the checkbox toggle
	 * does nothing.
	 */
	private int widgetType = 0;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the two must
	 * stay distinct.
	 */
	private final int selTextColor = 10;
	private final int selBatteryColor = 20;

	private int flagColorText;
	private int flagColorBattery;
	private boolean flagShowBattery = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.settingsbattery);

		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();

		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			widgetType = extras.getInt("widgetType");
		}

		// Make sure we pass back the original appWidgetId
		Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		// Set before anything else so that leaving by Back or Cancel reports RESULT_CANCELED
		// together with the widget id.
		setResult(RESULT_CANCELED, cancelResultValue);

		InitView();
		InitListener();
		// Must follow InitView, which looks up the checkbox image this method sets.
		LoadSettings();
	}

	private void LoadSettings() {
		final SharedPreferences settings = getSharedPreferences(
				"gTabSiMiClockWidget", Context.MODE_PRIVATE);

		// Both colors default to opaque white when nothing is stored for this widget.
		flagColorText = settings.getInt("bTColor" + appWidgetId,
				Color.parseColor("#FFFFFFFF"));
		flagColorBattery = settings.getInt("bSColor" + appWidgetId,
				Color.parseColor("#FFFFFFFF"));
		if (widgetType == 1) {
			flagShowBattery = true;
		} else {
			flagShowBattery = settings.getBoolean("DisplayBattery"
					+ appWidgetId, false);
		}
		if (flagShowBattery) {
			llflagShowBatteryCb.setImageResource(R.drawable.settingsbtncheckboxon);
		} else {
			llflagShowBatteryCb.setImageResource(R.drawable.settingsbtncheckboxoff);
		}
	}

	private void SaveSettings() {
		SharedPreferences settings = getSharedPreferences("gTabSiMiClockWidget",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("bTColor" + appWidgetId, flagColorText);
		editor.putInt("bSColor" + appWidgetId, flagColorBattery);
		// For widget type 1 this saves true, since LoadSettings forced the flag and the toggle
		// cannot change it.
		editor.putBoolean("DisplayBattery" + appWidgetId, flagShowBattery);
		editor.commit();
	}

	private void InitView() {
		btnOk = (LinearLayout) findViewById(R.id.btnOk);
		btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
		llflagColorText = (LinearLayout) findViewById(R.id.flagColorText);
		llflagColorBattery = (LinearLayout) findViewById(R.id.flagColorBattery);
		llflagShowBattery = (LinearLayout) findViewById(R.id.flagShowBattery);
		llflagShowBatteryCb = (ImageView) findViewById(R.id.flagShowBatteryCb);

		llflagShowBatteryCb
				.setImageResource(R.drawable.settingsbtncheckboxoff);
	}

	private void InitListener() {
		llflagShowBattery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toggle only flips the in-memory flag and the checkbox image; the choice is
				// kept only if OK is pressed.
				if (widgetType != 1) {
					if (flagShowBattery == true) {
						flagShowBattery = false;
						llflagShowBatteryCb
								.setImageResource(R.drawable.settingsbtncheckboxoff);
					} else {
						flagShowBattery = true;
						llflagShowBatteryCb
								.setImageResource(R.drawable.settingsbtncheckboxon);
					}
				}
			}
		});

		// CANCEL BUTTON
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// OK BUTTON
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SaveSettings();

				Intent resultValue = new Intent();
				resultValue
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_OK, resultValue);

				finish();
			}
		});

		// TEXT COLOR Button
		llflagColorText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				// The current color seeds the picker so it opens on the existing value.
				b.putInt("BgColor", flagColorText);
				Intent SelectColorActivity = new Intent(getBaseContext(),
						ColorPicker.class);
				SelectColorActivity.putExtras(b);
				startActivityForResult(SelectColorActivity, selTextColor);
			}
		});

		// BATTERY COLOR Button
		llflagColorBattery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("BgColor", flagColorBattery);
				Intent SelectColorActivity = new Intent(getBaseContext(),
						ColorPicker.class);
				SelectColorActivity.putExtras(b);
				startActivityForResult(SelectColorActivity, selBatteryColor);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case selTextColor:
			// A canceled picker leaves the field unchanged; data is read only on RESULT_OK, when
			// ColorPicker attaches the BgColor extra.
			if (resultCode == Activity.RESULT_OK) {
				flagColorText = data.getExtras().getInt("BgColor");
			}
			break;
		case selBatteryColor:
			if (resultCode == Activity.RESULT_OK) {
				flagColorBattery = data.getExtras().getInt("BgColor");
			}
			break;
		}
	}
}
