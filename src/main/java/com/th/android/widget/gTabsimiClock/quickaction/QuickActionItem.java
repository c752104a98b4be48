/*
 * Plain holder that QuickAction.show reads while building the popup: the icon fills the entry, a
 * null title hides the title view, and the listener becomes the entry's click handler.
 */
package com.th.android.widget.gTabsimiClock.quickaction;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One entry of a QuickAction popup: an icon, an optional title and what a tap on it runs.
 */
public class QuickActionItem {

	private String title;
	private Drawable icon;
	private View.OnClickListener listener;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public View.OnClickListener getListener() {
		return listener;
	}
}
