/*
 * Opened by a tap on the home-screen widget, the activity sizes a tap view to the tapped area. On
 * first focus it builds a popup of launch items from per-widget preferences and shows it over the
 * source bounds. The extras appWidgetId and Source choose which preference keys are read. Each
 * item posts a short delayed action that starts an activity or sends a broadcast and then
 * dismisses the popup, and the dismiss listener finishes the activity. The fields qa and
 * appWidgetId are shared by the builder methods and the click runnables, so qa must be set before
 * any item can be clicked.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.th.android.widget.gTabsimiClock.quickaction.QuickAction;
import com.th.android.widget.gTabsimiClock.quickaction.QuickActionItem;

/**
 * 点击桌面小部件时会跳到这里，弹出QuickActions菜单，并在这里启动所选的应用程序
 */
public class TapLauncher extends Activity {
	private QuickAction qa;
	private int appWidgetId;
	private int source;
	private boolean showQuickActions = true;
	private boolean showTitle = false;
	/**
	 * Created on the main thread, so the delayed item actions run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Screen bounds of the tapped widget area, used as the anchor when the popup is shown.
	 */
	private Rect DisplayRect;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taplauncher);

		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		if (extras != null) {
			// Without extras both stay 0, which reads the "Left" keys of widget 0.
			appWidgetId = extras.getInt("appWidgetId", 0);
			source = extras.getInt("Source", 0);
		} 
		DisplayRect = launchIntent.getSourceBounds();
        
	    Rect r = launchIntent.getSourceBounds();
	    LinearLayout llTapView = (LinearLayout)findViewById ( R.id.llTapView );
	    LinearLayout.LayoutParams layoutParams = 
	        (LinearLayout.LayoutParams)llTapView.getLayoutParams();

        //控制弹出QuickActions的位置
        layoutParams.height = (r.bottom - r.top);       
	    layoutParams.topMargin = r.top - 35;

	    llTapView.setLayoutParams(layoutParams);
	}

	/**
	 * 窗口首次获得焦点时，显示QuickActions菜单
	 * 即用户点击主屏幕上的小部件时，弹出菜单
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The flag makes the popup appear once, so focus coming back later does not rebuild it.
		// Waiting for focus lets the window exist before the popup anchors to the view.
		if (hasFocus && showQuickActions) {
			showQuickActions = false;

			View v = findViewById(R.id.llTapView);
            
            BuildAndShowQuickActions(v);         
		}
	}
	
	/**
	 * 构建一个能够真实触发的QuickActionItem菜单项对象
	 * 该菜单项可以启动指定的应用程序
	 * 
	 * 参数分别是：菜单项的标题、应用程序包名和应用程序类名
	 * 包名为空时返回null
	 */
	private QuickActionItem createQuickActionItem(String name, String pName, String cName) {
		// Only an empty package hides the slot; a package that is no longer installed still yields
		// an item, just without an icon.
		if("".equals(pName)) {
			return null;
		}
		PackageManager pk = getPackageManager();
		QuickActionItem item = new QuickActionItem();
		
		
		if(showTitle) {
			item.setTitle(name);
		}		
		try {
			item.setIcon(pk.getApplicationIcon(pName));
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
			
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Runnable r = new Runnable() {
					public void run() {
						Intent intent = new Intent();
						intent.setClassName(pName, cName);
						intent.setAction(Intent.ACTION_MAIN);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						intent.putExtra("appWidgetId", appWidgetId);
						// An app removed since the slot was set is not found; the popup still closes.
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						
						// Dismissing runs the listener set in BuildAndShowQuickActions, which
						// finishes this activity, so it must come after the launch.
						qa.dismiss();
					}
				};
				// The 100 ms delay lets the click handler return before the activity starts or the
				// popup closes.
				handler.postDelayed(r, 100);
			}
		});	
			
		return item;
	}
	
	
	/**
	 *  构建一个能够真实触发的QuickActionItem菜单项对象
	 *  手动刷新一次天气
	 */
	private QuickActionItem createWeatherUpdateActionItem() {
		QuickActionItem item = new QuickActionItem();
						
		if(showTitle) {
			item.setTitle("Refresh Weather");
		}		
		
		item.setIcon(getResources().getDrawable(R.drawable.wrefresh));
			
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Runnable r = new Runnable() {
					public void run() {		
						Intent active = new Intent();
						active.setAction("com.th.android.widget.gTabsimiClock.GTABSIMICLOCK_UPDATECOMMAND");
						active.putExtra("appWidgetId", appWidgetId);
						// The widget id is appended to the data Uri, so refresh broadcasts for
						// different widgets carry different data.
						Uri data = Uri.withAppendedPath(Uri.parse("simiclock://widget/id/#updateWeather"), String.valueOf(appWidgetId));
						active.setData(data);
						TapLauncher.this.sendBroadcast(active);
						
						qa.dismiss();
					}
				};
				handler.postDelayed(r, 100);
			}
		});	
			
		return item;
	}
	
	/**
	 * 构建并显示QuickActions
	 * 参数为被点击的View
	 */
	private void BuildAndShowQuickActions(View v) { 
		String addStr = "";
		String launchCName1;
		String launchCName2;
		String launchCName3;
		String launchCName4;
		String launchCName5;
		String launchName1;
		String launchName2;
		String launchName3;
		String launchName4;
		String launchName5;
		String launchPName1;
		String launchPName2;
		String launchPName3;
		String launchPName4;
		String launchPName5;
		boolean flagDisplayWeather;
		QuickActionItem aItem;

		qa = new QuickAction(v);
		SharedPreferences settings 
        = getSharedPreferences("gTabSiMiClockWidget", MODE_PRIVATE);
		
		// The stored preference, defaulting to true, replaces the field's initial false before any
		// item is built.
		showTitle = settings.getBoolean("LaunchShowTitle" + appWidgetId, true);
		
	    // Source picks the key group, and a value outside 0 to 3 leaves the infix empty. With
	    // source 1 and widget 7, the first name key is "LaunchNameRight17".
	    if (source == 0) { addStr = "Left"; }
		else if (source == 1 ) { addStr = "Right"; }
		else if (source == 2 ) { addStr = "Weather"; }
		else if (source == 3 ) { addStr = "Battery"; }
		
		launchName1 = settings.getString("LaunchName" + addStr + "1" + appWidgetId, "");
		launchName2 = settings.getString("LaunchName" + addStr + "2" + appWidgetId, "");
		launchName3 = settings.getString("LaunchName" + addStr + "3" + appWidgetId, "");
		launchName4 = settings.getString("LaunchName" + addStr + "4" + appWidgetId, "");
		launchName5 = settings.getString("LaunchName" + addStr + "5" + appWidgetId, "");

		launchCName1 = settings.getString("LaunchCName" + addStr + "1" + appWidgetId, "");
		launchCName2 = settings.getString("LaunchCName" + addStr + "2" + appWidgetId, "");
		launchCName3 = settings.getString("LaunchCName" + addStr + "3" + appWidgetId, "");
		launchCName4 = settings.getString("LaunchCName" + addStr + "4" + appWidgetId, "");
		launchCName5 = settings.getString("LaunchCName" + addStr + "5" + appWidgetId, "");

		launchPName1 = settings.getString("LaunchPName" + addStr + "1" + appWidgetId, "");
		launchPName2 = settings.getString("LaunchPName" + addStr + "2" + appWidgetId, "");
		launchPName3 = settings.getString("LaunchPName" + addStr + "3" + appWidgetId, "");
		launchPName4 = settings.getString("LaunchPName" + addStr + "4" + appWidgetId, "");
		launchPName5 = settings.getString("LaunchPName" + addStr + "5" + appWidgetId, "");
		
		flagDisplayWeather = settings.getBoolean("DisplayWeather" + appWidgetId, false);
		
		// Up to five user slots come first, in slot order, each skipped when its package is empty.
		aItem = createQuickActionItem(launchName1, launchPName1, launchCName1 );
		if (aItem != null) {
			qa.addActionItem(aItem);
		}
		aItem = createQuickActionItem(launchName2, launchPName2, launchCName2 );
		if (aItem != null) {
			qa.addActionItem(aItem);
		}
		aItem = createQuickActionItem(launchName3, launchPName3, launchCName3 );
		if (aItem != null) {
			qa.addActionItem(aItem);
		}
		aItem = createQuickActionItem(launchName4, launchPName4, launchCName4 );
		if (aItem != null) {
			qa.addActionItem(aItem);
		}
		aItem = createQuickActionItem(launchName5, launchPName5, launchCName5 );
		if (aItem != null) {
			qa.addActionItem(aItem);
		}
		// The Settings entry is added for every widget, and because its package is this app it is
		// never skipped.
		aItem = createQuickActionItem("Settings", "com.th.android.widget.gTabsimiClock","com.th.android.widget.gTabsimiClock.Settings" );
		if (aItem != null) {
			qa.addActionItem(aItem);
		}
		// The weather refresh item appears only when DisplayWeather is on for this widget; it is
		// off by default.
		if(flagDisplayWeather) {
			aItem = createWeatherUpdateActionItem();
			if(aItem != null) {
				qa.addActionItem(aItem);
			}
		}
		
		qa.setAnimStyle(4); 

		qa.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				finish();
			}
		});
				
		qa.show(DisplayRect);
		
	}	
}
