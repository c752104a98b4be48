/*
 * Lets the user pick an ARGB color with four seek bars paired with four numeric text fields,
 * previews it on a sample layout and returns it to the caller. The starting color comes from the
 * launching intent's BgColor extra. OK sends the current color back under the same key with
 * RESULT_OK, while Cancel finishes without setting a result. The fireOnChange flag, shared by the
 * seek bar listener and the four text watchers, decides which side drives the other: while a bar
 * is being dragged the bars write the text fields, otherwise typed text moves the bars.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPicker extends Activity {
	private EditText tvBgRed;
	private EditText tvBgGreen;
	private EditText tvBgBlue;
	private EditText tvBgAlpha;
	private SeekBar sbBgRed;
	private SeekBar sbBgGreen;
	private SeekBar sbBgBlue;
	private SeekBar sbBgAlpha;
	private LinearLayout llSample;
	/**
	 * True unless a seek bar is being touched. When false, bar movement is copied into the text
	 * fields and the text watchers ignore those edits; when true, text edits set the bars and the
	 * bar listener leaves the text alone, so neither side echoes back into the other.
	 */
	private Boolean fireOnChange = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.colorpicker);

		// InitView must run first, because InitButtonListener attaches listeners to the views it
		// looks up.
		InitView();
		InitButtonListener();

		// Stays 0 when there are no extras, and getInt also returns 0 for a missing BgColor key,
		// so the picker then opens as fully transparent black rather than with InitView's alpha of
		// 200.
		int InitiColor = 0;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			InitiColor = extras.getInt("BgColor");
		}

		llSample.setBackgroundColor(InitiColor);
		// Listeners are already attached and fireOnChange is true, so these calls only refresh the
		// sample; the setText calls below pass through the text watchers and set each bar to the
		// value it already holds. For example, 0x80FF0000 yields alpha 128, red 255, green 0 and
		// blue 0.
		sbBgRed.setProgress(Color.red(InitiColor));
		sbBgGreen.setProgress(Color.green(InitiColor));
		sbBgBlue.setProgress(Color.blue(InitiColor));
		sbBgAlpha.setProgress(Color.alpha(InitiColor));
		tvBgRed.setText(String.valueOf(Color.red(InitiColor)));
		tvBgGreen.setText(String.valueOf(Color.green(InitiColor)));
		tvBgBlue.setText(String.valueOf(Color.blue(InitiColor)));
		tvBgAlpha.setText(String.valueOf(Color.alpha(InitiColor)));
	}

	private void InitView() {
		llSample = (LinearLayout) this.findViewById(R.id.llSample);

		tvBgRed = (EditText) this.findViewById(R.id.tvBgRed);
		tvBgGreen = (EditText) this.findViewById(R.id.tvBgGreen);
		tvBgBlue = (EditText) this.findViewById(R.id.tvBgBlue);
		tvBgAlpha = (EditText) this.findViewById(R.id.tvBgAlpha);

		sbBgRed = (SeekBar) this.findViewById(R.id.sbBgRed);
		sbBgGreen = (SeekBar) this.findViewById(R.id.sbBgGreen);
		sbBgBlue = (SeekBar) this.findViewById(R.id.sbBgBlue);
		sbBgAlpha = (SeekBar) this.findViewById(R.id.sbBgAlpha);

		sbBgRed.setProgress(0);
		sbBgGreen.setProgress(0);
		sbBgBlue.setProgress(0);
		sbBgAlpha.setProgress(200);

		tvBgRed.setText("0");
		tvBgGreen.setText("0");
		tvBgBlue.setText("0");
		tvBgAlpha.setText("200");

		llSample.setBackgroundColor(Color.argb(sbBgAlpha.getProgress(),
				sbBgRed.getProgress(), sbBgGreen.getProgress(),
				sbBgBlue.getProgress()));
	}

	private void InitButtonListener() {

		// ============== CHANGE BACKGROUND COLOR
		SeekBar.OnSeekBarChangeListener mySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The matching text field is updated only during a drag; when a text watcher moves
				// the bar, the field keeps what was typed.
				if (!fireOnChange) { // try to prevent recursion overhead (as
										// described below)
					if (seekBar == sbBgRed) {
						tvBgRed.setText(String.valueOf(progress));
					} else if (seekBar == sbBgGreen) {
						tvBgGreen.setText(String.valueOf(progress));
					} else if (seekBar == sbBgBlue) {
						tvBgBlue.setText(String.valueOf(progress));
					} else if (seekBar == sbBgAlpha) {
						tvBgAlpha.setText(String.valueOf(progress));
					}
				}

				// Update the sample background every time the progress moves
				llSample.setBackgroundColor(Color.argb(sbBgAlpha.getProgress(),
						sbBgRed.getProgress(), sbBgGreen.getProgress(),
						sbBgBlue.getProgress()));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				fireOnChange = false; // seekbar being touched, disable setting
										// text anyways
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				fireOnChange = true; // seekbar not touched, from this point
										// typed edittext value will change
										// colors on slides
			}
		};
		// One listener instance serves all four bars and tells them apart by identity in
		// onProgressChanged.
		sbBgRed.setOnSeekBarChangeListener(mySeekBarListener);
		sbBgGreen.setOnSeekBarChangeListener(mySeekBarListener);
		sbBgBlue.setOnSeekBarChangeListener(mySeekBarListener);
		sbBgAlpha.setOnSeekBarChangeListener(mySeekBarListener);

		tvBgRed.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (fireOnChange == true) {
					int value = 0;
					try {
						// Empty or non-numeric text leaves value at 0, so clearing the field drops
						// the bar to zero, and a number too large for int also throws
						// NumberFormatException and gives 0. Values over 255 are clamped, so
						// typing 300 moves the bar to 255 while the field still shows 300; a
						// negative number is passed on and SeekBar.setProgress clamps it to the
						// bar's lower bound.
						value = Integer.valueOf(s.toString());
					} catch (NumberFormatException e) {
					} // To prevent crashing
					if (value > 255)
						value = 255; // To prevent entering more than 255

					sbBgRed.setProgress(value);
				}
			}
		});

		tvBgGreen.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (fireOnChange == true) {
					int value = 0;
					try {
						// Same parsing and clamping as the red field, applied to green.
						value = Integer.valueOf(s.toString());
					} catch (NumberFormatException e) {
					} // To prevent crashing
					if (value > 255)
						value = 255; // To prevent entering more than 255

					sbBgGreen.setProgress(value);
				}

			}
		});

		tvBgBlue.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (fireOnChange == true) {
					int value = 0;
					try {
						// Same parsing and clamping as the red field, applied to blue.
						value = Integer.valueOf(s.toString());
					} catch (NumberFormatException e) {
					} // To prevent crashing
					if (value > 255)
						value = 255; // To prevent entering more than 255
					sbBgBlue.setProgress(value);
				}
			}
		});

		tvBgAlpha.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (fireOnChange == true) {
					int value = 0;
					try {
						// Same parsing and clamping as the red field, applied to alpha.
						value = Integer.valueOf(s.toString());
					} catch (NumberFormatException e) {
					} // To prevent crashing
					if (value > 255)
						value = 255; // To prevent entering more than 255
					sbBgAlpha.setProgress(value);
				}
			}
		});

		// ============== CANCEL Button
		LinearLayout btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
		// Finishing without setResult leaves the default RESULT_CANCELED, so the caller keeps its
		// previous color.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// ============== OK Button
		LinearLayout btnOk = (LinearLayout) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The returned color is rebuilt from the bars, not from the text fields, so a
				// typed 300 is reported as 255.
				Bundle resultValue = new Bundle();
				resultValue.putInt(
						"BgColor",
						Color.argb(sbBgAlpha.getProgress(), sbBgRed
								.getProgress(), sbBgGreen.getProgress(),
								sbBgBlue.getProgress()));

				Intent intent = new Intent();
				intent.putExtras(resultValue);
				setResult(RESULT_OK, intent);

				finish();
			}
		});

	}
}
