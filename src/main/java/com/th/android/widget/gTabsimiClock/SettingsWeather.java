/*
 * Edits the weather options of one widget: a fixed city and country or location-aware mode,
 * temperature unit, update interval, text and weather colors, and whether weather and city are
 * shown. onCreate presets a canceled result, then binds the views, wires the listeners and loads
 * the stored values. Every value is stored in one preferences file under its setting name plus the
 * widget id. The location test runs a lookup on a background thread, stores the returned WOEID and
 * posts updateWeatherResults back to the UI thread through mHandler. Colors return from
 * ColorPicker through onActivityResult, and OK writes everything back with SaveSettings before
 * returning RESULT_OK.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.th.android.widget.gTabsimiClock.weather.YahooWeatherAPI;

public class SettingsWeather extends Activity {
	private LinearLayout btnOk;
	private LinearLayout btnCancel;
	private Button btnTestLocation;
	private int appWidgetId;
	private int widgetType = 0;
	private EditText etCountry;
	private EditText etCity;
	private TextView tvTestLocation1;
	private TextView tvTestLocation2;
	private EditText etflagUpdateEdit;
	private TextView llflagTemperatureUnitText;
	private LinearLayout llflagTemperatureUnit;
	private LinearLayout llflagUseGps;
	private ImageView ivflagUseGpsCb;
	private LinearLayout gFixedLocation;
	private LinearLayout llflagColorText;
	private LinearLayout llflagColorWeather;
	private YahooWeatherAPI yahooWeather;
	/**
	 * Written by the lookup thread and read on the UI thread by the OK check and SaveSettings.
	 * LoadSettings defaults it to "-1", which the OK check treats as a location that was never
	 * tested.
	 */
	private volatile String woeid;
	/**
	 * Request codes for ColorPicker; onActivityResult uses them to tell which color a returned
	 * result belongs to.
	 */
	private final int selTextColor = 10;
	private final int selWeatherColor = 20;
	private int flagColorText;
	private int flagColorWeather;
	/**
	 * Index into the unit list of CreateSelectTemperatureUnit: 0 is Fahrenheit and 1 is Celsius.
	 */
	private int flagTemperatureUnit = 0;
	private boolean flagUseGps;
	/**
	 * Created on the UI thread when the activity is constructed, so runnables posted to it from
	 * the lookup thread run on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler();
	private boolean flagShowWeather = false;
	private LinearLayout llflagShowWeather;
	private ImageView llflagShowWeatherCb;
	private boolean flagShowCity = false;
	private LinearLayout llflagShowCity;
	private ImageView llflagShowCityCb;

	// Create runnable for posting
	protected Runnable updateWeatherResults = new Runnable() {
		// Runs on the UI thread after a lookup. It hides the title-bar spinner and reports the
		// result using the API object's current WOEID and city.
		public void run() {
			setProgressBarIndeterminateVisibility(false);

			if (yahooWeather.currentWoeid != "-1") {
				tvTestLocation1.setText("Location found");
				tvTestLocation2.setText(yahooWeather.currentCity);
			} else {
				tvTestLocation1.setText("Location NOT found");
				tvTestLocation2.setText("");
			}
		}
	};

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView. The indeterminate spinner is
		// shown while a location test runs.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.settingsweather);

		final Intent launchIntent = getIntent();
		final Bundle extras = launchIntent.getExtras();

		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// Type 2 forces weather display on; both LoadSettings and the show-weather listener
			// check it.
			widgetType = extras.getInt("widgetType", 0);
		}

		final Intent cancelResultValue = new Intent();
		cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		// Set early, so leaving by Back or Cancel reports RESULT_CANCELED together with the widget
		// id.
		setResult(RESULT_CANCELED, cancelResultValue);

		yahooWeather = new YahooWeatherAPI(this);

		InitView();
		InitListener();

		LoadSettings();
	}

	private void LoadSettings() {
		final SharedPreferences settings = getSharedPreferences(
				"gTabSiMiClockWidget", MODE_PRIVATE);
		flagTemperatureUnit = settings.getInt("TemperatureUnit" + appWidgetId,
				0);
		// Any stored value other than 1 is shown as Fahrenheit.
		if (flagTemperatureUnit == 1) {
			llflagTemperatureUnitText.setText("Unit: Celsius");
		} else {
			llflagTemperatureUnitText.setText("Unit: Fahrenheit");
		}

		etCity.setText(settings.getString("wCity" + appWidgetId, ""));
		etCountry.setText(settings.getString("wCountry" + appWidgetId, ""));
		woeid = settings.getString("wWoeid" + appWidgetId, "-1");

		// The interval defaults to 3 when none is stored.
		etflagUpdateEdit.setText(String.valueOf(settings.getInt("wInterval"
				+ appWidgetId, 3)));

		flagUseGps = settings.getBoolean("wLocationAware"
				+ appWidgetId, false);

		flagColorText = settings.getInt("wTColor" + appWidgetId, Color
				.parseColor("#FFFFFFFF"));
		flagColorWeather = settings.getInt("wWColor" + appWidgetId, Color
				.parseColor("#FFFFFFFF"));

		// In location-aware mode the fixed city and country block is hidden.
		if (flagUseGps) {
			ivflagUseGpsCb.setImageResource(R.drawable.settingsbtncheckboxon);
			gFixedLocation.setVisibility(View.GONE);
		} else {
			ivflagUseGpsCb.setImageResource(R.drawable.settingsbtncheckboxoff);
			gFixedLocation.setVisibility(View.VISIBLE);
		}
		
		
		// For widget type 2 the stored flag is ignored and weather is always shown.
		if (widgetType == 2) {
			flagShowWeather = true;
		} else {
			flagShowWeather = settings.getBoolean("DisplayWeather"
					+ appWidgetId, false);
		}
		if (flagShowWeather) {
			llflagShowWeatherCb
					.setImageResource(R.drawable.settingsbtncheckboxon);
		} else {
			llflagShowWeatherCb
					.setImageResource(R.drawable.settingsbtncheckboxoff);
		}
		
		
		flagShowCity = settings.getBoolean("DisplayWeatherLocation"
				+ appWidgetId, false);
		if (flagShowCity) {
			llflagShowCityCb
					.setImageResource(R.drawable.settingsbtncheckboxon);
		} else {
			llflagShowCityCb
					.setImageResource(R.drawable.settingsbtncheckboxoff);
		}
	}

	private void SaveSettings() {
		final SharedPreferences settings = getSharedPreferences(
				"gTabSiMiClockWidget", MODE_PRIVATE);
		final SharedPreferences.Editor spe = settings.edit();

		spe.putInt("TemperatureUnit" + appWidgetId, flagTemperatureUnit);
		spe.putString("wCity" + appWidgetId, etCity.getText().toString());
		spe.putString("wCountry" + appWidgetId, etCountry.getText().toString());

		spe.putString("wWoeid" + appWidgetId, woeid);

		// Falls back to 3 when the text is empty or not a number: "abc" stores 3, while "15"
		// stores 15.
		int selMin = 3;
		try {
			selMin = Integer.valueOf(etflagUpdateEdit.getText().toString());
		} catch (Exception e) {
		}

		spe.putInt("wInterval" + appWidgetId, selMin);
		// Each save stores 0 as the next refresh time.
		spe.putLong("wNextRefresh" + appWidgetId, 0);
		spe.putBoolean("wLocationAware" + appWidgetId,
				flagUseGps);

		spe.putInt("wTColor" + appWidgetId, flagColorText);
		spe.putInt("wWColor" + appWidgetId, flagColorWeather);

		spe.putBoolean("DisplayWeather" + appWidgetId, flagShowWeather);
		spe.putBoolean("DisplayWeatherLocation" + appWidgetId, flagShowCity);
		
		// commit writes synchronously, so the values are stored before the OK listener finishes
		// the activity.
		spe.commit();
	}

	private void InitView() {
		btnOk = (LinearLayout) findViewById(R.id.btnOk);
		btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
		btnTestLocation = (Button) findViewById(R.id.btnTestLocation);
		etCountry = (EditText) findViewById(R.id.etCountry);
		etCity = (EditText) findViewById(R.id.etCity);

		tvTestLocation1 = (TextView) findViewById(R.id.tvTestLocation1);
		tvTestLocation2 = (TextView) findViewById(R.id.tvTestLocation2);

		llflagTemperatureUnitText = (TextView) findViewById(R.id.flagTemperatureUnitText);
		llflagTemperatureUnit = (LinearLayout) findViewById(R.id.flagTemperatureUnit);

		etflagUpdateEdit = (EditText) findViewById(R.id.flagUpdateEdit);

		llflagUseGps = (LinearLayout) findViewById(R.id.flagUseGps);
		ivflagUseGpsCb = (ImageView) findViewById(R.id.flagUseGpsCb);

		gFixedLocation = (LinearLayout) findViewById(R.id.gFixedLocation);

		llflagColorText = (LinearLayout) findViewById(R.id.flagColorText);
		llflagColorWeather = (LinearLayout) findViewById(R.id.flagColorWeather);
		
		llflagShowWeather = (LinearLayout) findViewById(R.id.flagShowWeather);
		llflagShowWeatherCb = (ImageView) findViewById(R.id.flagShowWeatherCb);
		// Starts unchecked; LoadSettings sets the real state afterwards.
		llflagShowWeatherCb.setImageResource(R.drawable.settingsbtncheckboxoff);
		
		
		llflagShowCity = (LinearLayout) findViewById(R.id.flagShowCity);
		llflagShowCityCb = (ImageView) findViewById(R.id.flagShowCityCb);
		llflagShowCityCb.setImageResource(R.drawable.settingsbtncheckboxoff);
	}

	private void InitListener() {
		btnTestLocation.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				setProgressBarIndeterminateVisibility(true);

				// The lookup runs off the UI thread and reads the country and city text from that
				// thread.
				final Thread t = new Thread() {

					public void run() {
						woeid = yahooWeather.getWOEID(etCountry.getText()
								.toString(), etCity.getText().toString());
						mHandler.post(updateWeatherResults);
					}
				};

				t.start();

			}
		});

		llflagTemperatureUnit.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				CreateSelectTemperatureUnit();
			}
		});

		llflagUseGps.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				if (flagUseGps) {
					flagUseGps = false;
					ivflagUseGpsCb
							.setImageResource(R.drawable.settingsbtncheckboxoff);
					gFixedLocation.setVisibility(View.VISIBLE);
				} else {
					flagUseGps = true;
					ivflagUseGpsCb
							.setImageResource(R.drawable.settingsbtncheckboxon);
					gFixedLocation.setVisibility(View.GONE);
				}
			}
		});

		llflagShowWeather.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// For widget type 2 weather display stays locked on and clicks are ignored.
				if (widgetType != 2) {
					if (flagShowWeather) {
						flagShowWeather = false;
						llflagShowWeatherCb
								.setImageResource(R.drawable.settingsbtncheckboxoff);
					} else {
						flagShowWeather = true;
						llflagShowWeatherCb
								.setImageResource(R.drawable.settingsbtncheckboxon);
					}
				}
			}
		});
		
		llflagShowCity.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				if (flagShowCity) {
					flagShowCity = false;
					llflagShowCityCb
					.setImageResource(R.drawable.settingsbtncheckboxoff);
				} else {
					flagShowCity = true;
					llflagShowCityCb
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
				// Saving is refused only when a fixed location is used, weather display is on and
				// the WOEID is still "-1". A new widget whose location was never tested
				// successfully is an example.
				if (!flagUseGps
						&& "-1".equals(woeid) && flagShowWeather) {
					Toast.makeText(getBaseContext(),
							"Please test if location is valid",
							Toast.LENGTH_SHORT).show();
				} else {
					SaveSettings();

					final Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId);
					setResult(RESULT_OK, resultValue);
					finish();
				}
			}
		});

		llflagColorText.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// ColorPicker receives the current color and returns the new choice under the same
				// "BgColor" key.
				final Bundle extras = new Bundle();
				extras.putInt("BgColor", flagColorText);

				final Intent SelectColorActivity = new Intent(getBaseContext(),
						ColorPicker.class);
				SelectColorActivity.putExtras(extras);
				startActivityForResult(SelectColorActivity, selTextColor);
			}
		});

		llflagColorWeather.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				final Bundle extras = new Bundle();
				extras.putInt("BgColor", flagColorWeather);

				final Intent SelectColorActivity = new Intent(getBaseContext(),
						ColorPicker.class);
				SelectColorActivity.putExtras(extras);
				startActivityForResult(SelectColorActivity, selWeatherColor);
			}
		});

	}

	/**
	 * Shows a list dialog and stores the chosen index directly as flagTemperatureUnit. The order
	 * of units must therefore match the 0/1 meaning used in LoadSettings.
	 */
	protected Dialog CreateSelectTemperatureUnit() {
		final String[] units = { "Fahrenheit", "Celsius" };
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select Dateformat");
		builder.setItems(units, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				flagTemperatureUnit = which;
				switch (which) {
				case 0:
					llflagTemperatureUnitText.setText("Unit: Fahrenheit");
					break;

				case 1:
					llflagTemperatureUnitText.setText("Unit: Celsius");
					break;

				default:
					llflagTemperatureUnitText.setText("");
					break;
				}
			}
		});

		return builder.show();
	}

	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// A canceled picker leaves the color unchanged. A new color stays in memory only until
		// SaveSettings runs on OK.
		switch (requestCode) {
		case selTextColor:
			if (resultCode == RESULT_OK) {
				flagColorText = data.getExtras().getInt("BgColor");

			}
			break;

		case selWeatherColor:
			if (resultCode == RESULT_OK) {
				flagColorWeather = data.getExtras().getInt("BgColor");

			}
			break;
		}
	}

}
