/*
 * Builds and shows a popup of tappable entries next to a given rectangle. Callers add
 * QuickActionItems, may set an animation style and a dismiss listener, then call show. show
 * inflates a fresh view for every item and places the window below or above the rectangle, and
 * dismiss closes it. The PopupWindow is created once in the constructor, so settings made on it
 * carry over between shows.
 */
package com.th.android.widget.gTabsimiClock.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.th.android.widget.gTabsimiClock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu shown beside a screen rectangle, one entry (icon and optional title) per item; a tap
 * on an entry runs that item's listener.
 */
public class QuickAction {

	private final View anchor;
	private final PopupWindow window;
	private final List<QuickActionItem> actionList = new ArrayList<QuickActionItem>();
	/**
	 * Zero until setAnimStyle is called, so popups appear without animation by default.
	 */
	private int animStyle;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		window = new PopupWindow(anchor.getContext());
	}

	public void addActionItem(QuickActionItem action) {
		actionList.add(action);
	}

	/**
	 * 0 shows the popup without animation; any other style uses the platform's dialog animation.
	 */
	public void setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void show(Rect anchorRect) {
		Context context = anchor.getContext();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated anew on each show, so items added after an earlier show appear the next time.
		View root = inflater.inflate(R.layout.quickaction, null);
		ViewGroup tracks = (ViewGroup)root.findViewById(R.id.tracks);

		for (QuickActionItem item : actionList) {
			View entry = inflater.inflate(R.layout.quickaction_item, tracks, false);
			((ImageView)entry.findViewById(R.id.icon)).setImageDrawable(item.getIcon());
			TextView title = (TextView)entry.findViewById(R.id.title);
			if (item.getTitle() != null) {
				title.setText(item.getTitle());
			} else {
				title.setVisibility(View.GONE);
			}
			// The item's listener runs as given; show adds no dismiss on tap, so the popup stays
			// open unless the listener closes it.
			entry.setOnClickListener(item.getListener());
			tracks.addView(entry);
		}

		window.setContentView(root);
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A fully transparent colour, so only the inflated layout's own background is visible.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setAnimationStyle(animStyle == 0 ? 0 : android.R.style.Animation_Dialog);

		// Below the rectangle when the popup fits there, else above it.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measured with unspecified specs because the window has no size before it is shown, and
		// the placement below depends on this height.
		root.measure(unspecified, unspecified);
		int popupHeight = root.getMeasuredHeight();
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		int y = anchorRect.bottom;
		// Example: screen 800 px, rectangle top 660 and bottom 700, popup 150 px. 700 + 150 = 850
		// > 800, so y = 660 - 150 = 510.
		if (y + popupHeight > screenHeight) {
			y = anchorRect.top - popupHeight;
		}
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorRect.left, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
