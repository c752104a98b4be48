/*
 * Rows of the app picker list. Items arrive through ArrayAdapter's add methods, and getView
 * inflates rowLayoutResId only when no recycled row is passed in. It then fills the icon, label
 * and package views from the PackageManager on every call.
 */
package com.th.android.widget.gTabsimiClock.classes;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.th.android.widget.gTabsimiClock.R;

/**
 * List adapter of installed apps: each row shows the app's icon, label and package name.
 */
public class ResolveInfoDataAdapter extends ArrayAdapter<ResolveInfo> {

	private int rowLayoutResId;

	public ResolveInfoDataAdapter(Context context, int rowLayoutResId) {
		super(context, rowLayoutResId);
		this.rowLayoutResId = rowLayoutResId;
	}

	/**
	 * Takes effect only for rows inflated after the call; recycled rows keep the layout they were
	 * built with.
	 */
	public void setRowLayoutResId(int rowLayoutResId) {
		this.rowLayoutResId = rowLayoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// The layout must contain icon, toptext and bottomtext views, or the lookups below
			// find nothing.
			row = LayoutInflater.from(getContext()).inflate(rowLayoutResId, parent, false);
		}
		ResolveInfo info = getItem(position);
		PackageManager pm = getContext().getPackageManager();

		((ImageView)row.findViewById(R.id.icon)).setImageDrawable(info.loadIcon(pm));
		((TextView)row.findViewById(R.id.toptext)).setText(info.loadLabel(pm));
		((TextView)row.findViewById(R.id.bottomtext)).setText(info.activityInfo.packageName);
		return row;
	}
}
