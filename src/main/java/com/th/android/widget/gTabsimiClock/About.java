/*
 * Shows the About screen with the app's name in its header, and its back button finishes the
 * activity, which returns to the screen that opened it, such as Settings.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * About screen: shows the app's name and closes on Back.
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		((TextView)findViewById(R.id.headerText)).setText(R.string.app_name);

		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
