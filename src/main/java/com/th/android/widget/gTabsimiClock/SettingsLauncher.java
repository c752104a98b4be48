/*
 * Lets the user set what a tap on each of four widget areas (left, right, weather, battery) does,
 * and which app or folder each tap opens, storing the choices per widget instance in the private
 * preference file "gTabSiMiClockWidget". onCreate reads the widget id and type from the launching
 * intent, sets a cancelled result, binds views and listeners, then LoadSettings fills the fields
 * and views from preferences. Style dialogs and slot taps change only in-memory fields and views.
 * Pickers started with startActivityForResult report back through onActivityResult, keyed by a
 * two- or three-digit request code. Nothing is written until OK, which calls SaveSettings and
 * returns RESULT_OK with the widget id.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.th.android.widget.gTabsimiClock.classes.Tools;

/**
 * The four groups follow one pattern: a style row that opens a list dialog, a block of five app
 * slots, and a slot-1 row whose caption, name text and icon change with the style. Because the
 * groups are built in parallel, a change to one group's keys, request codes or style indices
 * usually has to be repeated for the other three, in LoadSettings, SaveSettings, selectAppForTap,
 * onActivityResult and the style dialogs.
 */
public class SettingsLauncher extends Activity {
	/**
	 * Bottom buttons: OK saves and reports success, while Cancel finishes with the cancelled
	 * result that onCreate already set.
	 */
	private LinearLayout btnOk;
	private LinearLayout btnCancel;
	
	/**
	 * Row that toggles flagShowTitle, and the checkbox image that mirrors it. The image is swapped
	 * by hand on every change, so the flag and the image must always be updated together.
	 */
	private LinearLayout	llflagShowTitle;
	private ImageView		imflagShowTitleCb;
	
	/**
	 * For each group there is a clickable style row and a text showing the current style name,
	 * taken from that group's style array by index.
	 */
	private LinearLayout	flagLaunchLeftStyle;
	private TextView		flagLaunchLeftStyleText;
	
	private LinearLayout	flagLaunchRightStyle;
	private TextView		flagLaunchRightStyleText;
	
	private LinearLayout	flagLaunchWeatherStyle;
	private TextView		flagLaunchWeatherStyleText;
	
	private LinearLayout	flagLaunchBatteryStyle;
	private TextView		flagLaunchBatteryStyleText;
	
	/**
	 * Block that setupLauncherLeft shows only for style index 0 and hides for every other style.
	 * Rows Left1 to Left5 start pickers with request codes 11 to 15.
	 */
	private LinearLayout llflagGroupLaunchMenu_Left;
	private LinearLayout llflagLaunch_Left1;
	private LinearLayout llflagLaunch_Left2;
	private LinearLayout llflagLaunch_Left3;
	private LinearLayout llflagLaunch_Left4;
	private LinearLayout llflagLaunch_Left5;
	/**
	 * tvflagLaunchMainText_Left1 is the slot-1 caption rewritten by setupLauncherLeft; the
	 * tvflagLaunchText_LeftN views show the stored name for slot N, or nothing when the slot is
	 * empty.
	 */
	private TextView tvflagLaunchMainText_Left1;
	private TextView tvflagLaunchText_Left1;
	private TextView tvflagLaunchText_Left2;
	private TextView tvflagLaunchText_Left3;
	private TextView tvflagLaunchText_Left4;
	private TextView tvflagLaunchText_Left5;
	
	/**
	 * Right group, built the same way as the left one; its rows use request codes 21 to 25 and its
	 * styles use indices 0 to 3.
	 */
	private LinearLayout llflagGroupLaunchMenu_Right;
	private LinearLayout llflagLaunch_Right1;
	private LinearLayout llflagLaunch_Right2;
	private LinearLayout llflagLaunch_Right3;
	private LinearLayout llflagLaunch_Right4;
	private LinearLayout llflagLaunch_Right5;
	
	private TextView tvflagLaunchMainText_Right1;
	private TextView tvflagLaunchText_Right1;
	private TextView tvflagLaunchText_Right2;
	private TextView tvflagLaunchText_Right3;
	private TextView tvflagLaunchText_Right4;
	private TextView tvflagLaunchText_Right5;
	
	/**
	 * Weather group; its rows use request codes 31 to 35 and its styles use indices 0 to 4.
	 */
	private LinearLayout llflagGroupLaunchMenu_Weather;
	private LinearLayout llflagLaunch_Weather1;
	private LinearLayout llflagLaunch_Weather2;
	private LinearLayout llflagLaunch_Weather3;
	private LinearLayout llflagLaunch_Weather4;
	private LinearLayout llflagLaunch_Weather5;
	
	private TextView tvflagLaunchMainText_Weather1;
	private TextView tvflagLaunchText_Weather1;
	private TextView tvflagLaunchText_Weather2;
	private TextView tvflagLaunchText_Weather3;
	private TextView tvflagLaunchText_Weather4;
	private TextView tvflagLaunchText_Weather5;
	
	/**
	 * Battery group; its rows use request codes 41 to 45 and its styles use indices 0 to 4.
	 */
	private LinearLayout llflagGroupLaunchMenu_Battery;
	private LinearLayout llflagLaunch_Battery1;
	private LinearLayout llflagLaunch_Battery2;
	private LinearLayout llflagLaunch_Battery3;
	private LinearLayout llflagLaunch_Battery4;
	private LinearLayout llflagLaunch_Battery5;
	
	private TextView tvflagLaunchMainText_Battery1;
	private TextView tvflagLaunchText_Battery1;
	private TextView tvflagLaunchText_Battery2;
	private TextView tvflagLaunchText_Battery3;
	private TextView tvflagLaunchText_Battery4;
	private TextView tvflagLaunchText_Battery5;
	
	/**
	 * Slot-1 icons. The setup methods hide them for styles that need no target (Disabled, Refresh
	 * weather, Battery Info) and show them for every other style.
	 */
	private ImageView imflagLaunchImage_Left1;
	private ImageView imflagLaunchImage_Right1;
	private ImageView imflagLaunchImage_Weather1;
	private ImageView imflagLaunchImage_Battery1;
	
	/**
	 * Outer containers of the four groups. onCreate hides some of them according to widgetType. A
	 * hidden group still loads and saves its values, unchanged.
	 */
	private LinearLayout groupLeft;
	private LinearLayout groupRight;
	private LinearLayout groupWeather;
	private LinearLayout groupBattery;
	
	/**
	 * In-memory copy of the LaunchShowTitle preference, true when nothing is stored. It is written
	 * only by SaveSettings.
	 */
	private boolean flagShowTitle;
	
	/**
	 * Widget instance id from the launching intent. It is appended to every preference key so that
	 * each widget keeps its own settings, and it keeps its default of 0 when the intent has no
	 * extras.
	 */
	private int appWidgetId;
	/**
	 * Chooses which groups onCreate leaves visible: 1 shows only battery, 2 shows only weather,
	 * and any other value shows all four.
	 */
	private int widgetType							=0;
	/**
	 * For each slot 1 to 5 the code keeps a display name, a class name and a package name. When
	 * slot 1 holds a folder link, CName and PName both hold the folder id as text. Empty strings
	 * mean no target, and they are also the defaults when nothing is stored.
	 */
	private String launchName_Left1,launchName_Left2,launchName_Left3,launchName_Left4,launchName_Left5;
	private String launchCName_Left1,launchCName_Left2,launchCName_Left3,launchCName_Left4,launchCName_Left5;
	private String launchPName_Left1,launchPName_Left2,launchPName_Left3,launchPName_Left4,launchPName_Left5;
	
	private String launchName_Right1,launchName_Right2,launchName_Right3,launchName_Right4,launchName_Right5;
	private String launchCName_Right1,launchCName_Right2,launchCName_Right3,launchCName_Right4,launchCName_Right5;
	private String launchPName_Right1,launchPName_Right2,launchPName_Right3,launchPName_Right4,launchPName_Right5;
	
	private String launchName_Weather1,launchName_Weather2,launchName_Weather3,launchName_Weather4,launchName_Weather5;
	private String launchCName_Weather1,launchCName_Weather2,launchCName_Weather3,launchCName_Weather4,launchCName_Weather5;
	private String launchPName_Weather1,launchPName_Weather2,launchPName_Weather3,launchPName_Weather4,launchPName_Weather5;
	
	private String launchName_Battery1,launchName_Battery2,launchName_Battery3,launchName_Battery4,launchName_Battery5;
	private String launchCName_Battery1,launchCName_Battery2,launchCName_Battery3,launchCName_Battery4,launchCName_Battery5;
	private String launchPName_Battery1,launchPName_Battery2,launchPName_Battery3,launchPName_Battery4,launchPName_Battery5;
	
	/**
	 * Labels for the style dialogs. The index the user picks is what gets stored as LaunchAction*,
	 * so the order of these entries is part of the stored format. Left and right use 0 Menu, 1
	 * Single, 2 Disabled and 3 SiMi Folder.
	 */
	private final String[]	tapStyleLeft = {"Menu","Single","Disabled","SiMi Folder"};
	private final String[]	tapStyleRight = {"Menu","Single","Disabled","SiMi Folder"};
	/**
	 * Weather and battery insert their own action at index 2, which moves Disabled to 3 and SiMi
	 * Folder to 4. For these groups the folder checks in selectAppForTap and the clearing in the
	 * style dialogs therefore use 4, not 3.
	 */
	private final String[]	tapStyleWeather = {"Menu","Single","Refresh Weather","Disabled","SiMi Folder"};
	private final String[]	tapStyleBattery = {"Menu","Single","Battery Info","Disabled","SiMi Folder"};
	
	/**
	 * Current style index for each group. It must stay inside the range of its label array,
	 * because LoadSettings and the dialogs index that array with it directly.
	 */
	private int flagActionType_Left					=0;
	private int flagActionType_Right				=0;
	private int flagActionType_Weather				=0;
	private int flagActionType_Battery				=0;

	
	/**
	 * The order of steps matters. The cancelled result is set before anything can finish the
	 * activity. InitView must bind the fields before InitListener and the visibility changes use
	 * them. LoadSettings runs last because it writes into the bound views.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
   
        setContentView(R.layout.settingslauncher);
        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
        
        // When the intent has no extras, appWidgetId stays 0 and widgetType stays 0, so all four
        // groups show and every key ends in 0.
        if(extras!=null){
                // If the extras lack the id, the AppWidgetManager invalid-id constant is used, and
                // it becomes the suffix of every key.
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                widgetType = extras.getInt("widgetType",0);
        }
        // Because RESULT_CANCELED is set here with the widget id, Back, Cancel or any other exit
        // without OK reports a cancelled configuration to the widget host. Only the OK handler
        // replaces this result.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_CANCELED, resultValue); 
        
        InitView();
        InitListener();
        // Only the other groups are hidden, never the wanted one. For example, widgetType 2 hides
        // groupLeft, groupRight and groupBattery and leaves only weather.
        if(widgetType==1){
        	groupLeft.setVisibility(View.GONE);
        	groupRight.setVisibility(View.GONE);   
        	groupWeather.setVisibility(View.GONE);   
        }else if(widgetType==2){
        	groupLeft.setVisibility(View.GONE);
        	groupRight.setVisibility(View.GONE);   
        	groupBattery.setVisibility(View.GONE);   
        }
        
        LoadSettings();
	}
	/**
	 * Reads every value for this widget id into the fields, copies the slot names into their text
	 * views, then sets each style label and calls the matching setupLauncher method so that the
	 * slot-1 caption and block visibility match the stored style. Each key is a base name plus the
	 * id; for example, LaunchNameLeft1 for widget 42 is read from "LaunchNameLeft142".
	 */
	private void LoadSettings(){
		SharedPreferences settings = getSharedPreferences("gTabSiMiClockWidget", MODE_PRIVATE);
    	
    	// With no stored value the default is true, so titles show until the user turns them off.
    	if(settings.getBoolean("LaunchShowTitle" + appWidgetId, true))
			flagShowTitle=true;
		else
			flagShowTitle=false;
    	// The checkbox image must be set here because the layout's initial image does not depend
    	// on the stored flag.
    	if(flagShowTitle)
			imflagShowTitleCb.setImageResource(R.drawable.settingsbtncheckboxon);
		else
			imflagShowTitleCb.setImageResource(R.drawable.settingsbtncheckboxoff);
    	
    	// A missing action value gives style 0 (Menu) for that group.
    	flagActionType_Left = settings.getInt("LaunchActionLeft" + appWidgetId, 0);
    	flagActionType_Right = settings.getInt("LaunchActionRight" + appWidgetId, 0);
    	flagActionType_Weather = settings.getInt("LaunchActionWeather" + appWidgetId, 0);
    	flagActionType_Battery = settings.getInt("LaunchActionBattery" + appWidgetId, 0);
    	
    	// Every string defaults to empty, which the code treats as no target in that slot.
    	launchName_Left1 = settings.getString("LaunchNameLeft1" + appWidgetId,"");
		launchName_Left2 = settings.getString("LaunchNameLeft2" + appWidgetId,"");
		launchName_Left3 = settings.getString("LaunchNameLeft3" + appWidgetId,"");
		launchName_Left4 = settings.getString("LaunchNameLeft4" + appWidgetId,"");
		launchName_Left5 = settings.getString("LaunchNameLeft5" + appWidgetId,"");
		launchCName_Left1 = settings.getString("LaunchCNameLeft1" + appWidgetId,"");
		launchCName_Left2 = settings.getString("LaunchCNameLeft2" + appWidgetId,"");
		launchCName_Left3 = settings.getString("LaunchCNameLeft3" + appWidgetId,"");
		launchCName_Left4 = settings.getString("LaunchCNameLeft4" + appWidgetId,"");
		launchCName_Left5 = settings.getString("LaunchCNameLeft5" + appWidgetId,"");
		launchPName_Left1 = settings.getString("LaunchPNameLeft1" + appWidgetId,"");
		launchPName_Left2 = settings.getString("LaunchPNameLeft2" + appWidgetId,"");
		launchPName_Left3 = settings.getString("LaunchPNameLeft3" + appWidgetId,"");
		launchPName_Left4 = settings.getString("LaunchPNameLeft4" + appWidgetId,"");
		launchPName_Left5 = settings.getString("LaunchPNameLeft5" + appWidgetId,"");
		
		launchName_Right1 = settings.getString("LaunchNameRight1" + appWidgetId,"");
		launchName_Right2 = settings.getString("LaunchNameRight2" + appWidgetId,"");
		launchName_Right3 = settings.getString("LaunchNameRight3" + appWidgetId,"");
		launchName_Right4 = settings.getString("LaunchNameRight4" + appWidgetId,"");
		launchName_Right5 = settings.getString("LaunchNameRight5" + appWidgetId,"");
		launchCName_Right1 = settings.getString("LaunchCNameRight1" + appWidgetId,"");
		launchCName_Right2 = settings.getString("LaunchCNameRight2" + appWidgetId,"");
		launchCName_Right3 = settings.getString("LaunchCNameRight3" + appWidgetId,"");
		launchCName_Right4 = settings.getString("LaunchCNameRight4" + appWidgetId,"");
		launchCName_Right5 = settings.getString("LaunchCNameRight5" + appWidgetId,"");
		launchPName_Right1 = settings.getString("LaunchPNameRight1" + appWidgetId,"");
		launchPName_Right2 = settings.getString("LaunchPNameRight2" + appWidgetId,"");
		launchPName_Right3 = settings.getString("LaunchPNameRight3" + appWidgetId,"");
		launchPName_Right4 = settings.getString("LaunchPNameRight4" + appWidgetId,"");
		launchPName_Right5 = settings.getString("LaunchPNameRight5" + appWidgetId,"");
		
		launchName_Weather1 = settings.getString("LaunchNameWeather1" + appWidgetId,"");
		launchName_Weather2 = settings.getString("LaunchNameWeather2" + appWidgetId,"");
		launchName_Weather3 = settings.getString("LaunchNameWeather3" + appWidgetId,"");
		launchName_Weather4 = settings.getString("LaunchNameWeather4" + appWidgetId,"");
		launchName_Weather5 = settings.getString("LaunchNameWeather5" + appWidgetId,"");
		launchCName_Weather1 = settings.getString("LaunchCNameWeather1" + appWidgetId,"");
		launchCName_Weather2 = settings.getString("LaunchCNameWeather2" + appWidgetId,"");
		launchCName_Weather3 = settings.getString("LaunchCNameWeather3" + appWidgetId,"");
		launchCName_Weather4 = settings.getString("LaunchCNameWeather4" + appWidgetId,"");
		launchCName_Weather5 = settings.getString("LaunchCNameWeather5" + appWidgetId,"");
		launchPName_Weather1 = settings.getString("LaunchPNameWeather1" + appWidgetId,"");
		launchPName_Weather2 = settings.getString("LaunchPNameWeather2" + appWidgetId,"");
		launchPName_Weather3 = settings.getString("LaunchPNameWeather3" + appWidgetId,"");
		launchPName_Weather4 = settings.getString("LaunchPNameWeather4" + appWidgetId,"");
		launchPName_Weather5 = settings.getString("LaunchPNameWeather5" + appWidgetId,"");
		
		launchName_Battery1 = settings.getString("LaunchNameBattery1" + appWidgetId,"");
		launchName_Battery2 = settings.getString("LaunchNameBattery2" + appWidgetId,"");
		launchName_Battery3 = settings.getString("LaunchNameBattery3" + appWidgetId,"");
		launchName_Battery4 = settings.getString("LaunchNameBattery4" + appWidgetId,"");
		launchName_Battery5 = settings.getString("LaunchNameBattery5" + appWidgetId,"");
		launchCName_Battery1 = settings.getString("LaunchCNameBattery1" + appWidgetId,"");
		launchCName_Battery2 = settings.getString("LaunchCNameBattery2" + appWidgetId,"");
		launchCName_Battery3 = settings.getString("LaunchCNameBattery3" + appWidgetId,"");
		launchCName_Battery4 = settings.getString("LaunchCNameBattery4" + appWidgetId,"");
		launchCName_Battery5 = settings.getString("LaunchCNameBattery5" + appWidgetId,"");
		launchPName_Battery1 = settings.getString("LaunchPNameBattery1" + appWidgetId,"");
		launchPName_Battery2 = settings.getString("LaunchPNameBattery2" + appWidgetId,"");
		launchPName_Battery3 = settings.getString("LaunchPNameBattery3" + appWidgetId,"");
		launchPName_Battery4 = settings.getString("LaunchPNameBattery4" + appWidgetId,"");
		launchPName_Battery5 = settings.getString("LaunchPNameBattery5" + appWidgetId,"");

		// Only the names are shown. Package and class names stay in the fields until SaveSettings
		// writes them back.
		tvflagLaunchText_Left1.setText(launchName_Left1);
		tvflagLaunchText_Left2.setText(launchName_Left2);
		tvflagLaunchText_Left3.setText(launchName_Left3);
		tvflagLaunchText_Left4.setText(launchName_Left4);
		tvflagLaunchText_Left5.setText(launchName_Left5);
		tvflagLaunchText_Right1.setText(launchName_Right1);
		tvflagLaunchText_Right2.setText(launchName_Right2);
		tvflagLaunchText_Right3.setText(launchName_Right3);
		tvflagLaunchText_Right4.setText(launchName_Right4);
		tvflagLaunchText_Right5.setText(launchName_Right5);
		tvflagLaunchText_Weather1.setText(launchName_Weather1);
		tvflagLaunchText_Weather2.setText(launchName_Weather2);
		tvflagLaunchText_Weather3.setText(launchName_Weather3);
		tvflagLaunchText_Weather4.setText(launchName_Weather4);
		tvflagLaunchText_Weather5.setText(launchName_Weather5);
		tvflagLaunchText_Battery1.setText(launchName_Battery1);
		tvflagLaunchText_Battery2.setText(launchName_Battery2);
		tvflagLaunchText_Battery3.setText(launchName_Battery3);
		tvflagLaunchText_Battery4.setText(launchName_Battery4);
		tvflagLaunchText_Battery5.setText(launchName_Battery5);
		
		// The label is read from the array by the stored index. An index outside 0–3 for left or
		// right, or 0–4 for weather or battery, throws ArrayIndexOutOfBoundsException here, before
		// the setup method runs.
		flagLaunchLeftStyleText.setText(tapStyleLeft[flagActionType_Left]);
		setupLauncherLeft();
		
		flagLaunchRightStyleText.setText(tapStyleRight[flagActionType_Right]);
		setupLauncherRight();
		
		flagLaunchWeatherStyleText.setText(tapStyleWeather[flagActionType_Weather]);
		setupLauncherWeather();
		
		flagLaunchBatteryStyleText.setText(tapStyleBattery[flagActionType_Battery]);
		setupLauncherBattery();
	}
	
	/**
	 * Maps the left style to the slot-1 presentation. Menu (0) shows the slot block and captions
	 * slot 1 "App for tap 1". Single (1) hides the block and keeps slot 1 as the only target.
	 * Disabled (2) hides the block, the name and the icon. SiMi Folder (3) hides the block and
	 * keeps slot 1 for the folder link. Values outside 0–3 match no case and leave the views as
	 * they were.
	 */
	private void setupLauncherLeft(){
		switch(flagActionType_Left){
			case 0:
				llflagGroupLaunchMenu_Left.setVisibility(View.VISIBLE);
				tvflagLaunchMainText_Left1.setText("App for tap 1");
				tvflagLaunchText_Left1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Left1.setVisibility(View.VISIBLE);
				break;
			case 1:
				llflagGroupLaunchMenu_Left.setVisibility(View.GONE);
				tvflagLaunchMainText_Left1.setText("App for tap");
				tvflagLaunchText_Left1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Left1.setVisibility(View.VISIBLE);
				break;
			case 2:
				llflagGroupLaunchMenu_Left.setVisibility(View.GONE);
				tvflagLaunchMainText_Left1.setText("Disabled");
				tvflagLaunchText_Left1.setVisibility(View.GONE);
				imflagLaunchImage_Left1.setVisibility(View.GONE);
				break;
			case 3:
				llflagGroupLaunchMenu_Left.setVisibility(View.GONE);
				tvflagLaunchMainText_Left1.setText("SiMi Folder");
				tvflagLaunchText_Left1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Left1.setVisibility(View.VISIBLE);
				break;
		}
	}
	/**
	 * Same mapping as setupLauncherLeft, applied to the right group's views and driven by
	 * flagActionType_Right.
	 */
	private void setupLauncherRight(){
		switch(flagActionType_Right){
			case 0:
				llflagGroupLaunchMenu_Right.setVisibility(View.VISIBLE);
				tvflagLaunchMainText_Right1.setText("App for tap 1");
				tvflagLaunchText_Right1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Right1.setVisibility(View.VISIBLE);
				break;
			case 1:
				llflagGroupLaunchMenu_Right.setVisibility(View.GONE);
				tvflagLaunchMainText_Right1.setText("App for tap");
				tvflagLaunchText_Right1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Right1.setVisibility(View.VISIBLE);
				break;
			case 2:
				llflagGroupLaunchMenu_Right.setVisibility(View.GONE);
				tvflagLaunchMainText_Right1.setText("Disabled");
				tvflagLaunchText_Right1.setVisibility(View.GONE);
				imflagLaunchImage_Right1.setVisibility(View.GONE);
				break;
			case 3:
				llflagGroupLaunchMenu_Right.setVisibility(View.GONE);
				tvflagLaunchMainText_Right1.setText("SiMi Folder");
				tvflagLaunchText_Right1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Right1.setVisibility(View.VISIBLE);
				break;
		}
	}
	/**
	 * Weather version with five styles. Refresh (2) hides the name and icon just as Disabled (3)
	 * does, since neither needs a target, and the folder style moves to 4.
	 */
	private void setupLauncherWeather(){
		switch(flagActionType_Weather){
			case 0:
				llflagGroupLaunchMenu_Weather.setVisibility(View.VISIBLE);
				tvflagLaunchMainText_Weather1.setText("App for tap 1");
				tvflagLaunchText_Weather1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Weather1.setVisibility(View.VISIBLE);
				break;
			case 1:
				llflagGroupLaunchMenu_Weather.setVisibility(View.GONE);
				tvflagLaunchMainText_Weather1.setText("App for tap");
				tvflagLaunchText_Weather1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Weather1.setVisibility(View.VISIBLE);
				break;
			case 2:
				llflagGroupLaunchMenu_Weather.setVisibility(View.GONE);
				tvflagLaunchMainText_Weather1.setText("Refresh weather");
				tvflagLaunchText_Weather1.setVisibility(View.GONE);
				imflagLaunchImage_Weather1.setVisibility(View.GONE);
				break;
			case 3:
				llflagGroupLaunchMenu_Weather.setVisibility(View.GONE);
				tvflagLaunchMainText_Weather1.setText("Disabled");
				tvflagLaunchText_Weather1.setVisibility(View.GONE);
				imflagLaunchImage_Weather1.setVisibility(View.GONE);
				break;
			case 4:
				llflagGroupLaunchMenu_Weather.setVisibility(View.GONE);
				tvflagLaunchMainText_Weather1.setText("SiMi Folder");
				tvflagLaunchText_Weather1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Weather1.setVisibility(View.VISIBLE);
				break;
		}
	}
	/**
	 * Battery version. Index 2 shows the Battery Info caption and hides the target views, 3 is
	 * Disabled and 4 is the folder style.
	 */
	private void setupLauncherBattery(){
		switch(flagActionType_Battery){
			case 0:
				llflagGroupLaunchMenu_Battery.setVisibility(View.VISIBLE);
				tvflagLaunchMainText_Battery1.setText("App for tap 1");
				tvflagLaunchText_Battery1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Battery1.setVisibility(View.VISIBLE);
				break;
			case 1:
				llflagGroupLaunchMenu_Battery.setVisibility(View.GONE);
				tvflagLaunchMainText_Battery1.setText("App for tap");
				tvflagLaunchText_Battery1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Battery1.setVisibility(View.VISIBLE);
				break;
			case 2:
				llflagGroupLaunchMenu_Battery.setVisibility(View.GONE);
				tvflagLaunchMainText_Battery1.setText("Battery Info");
				tvflagLaunchText_Battery1.setVisibility(View.GONE);
				imflagLaunchImage_Battery1.setVisibility(View.GONE);
				break;
			case 3:
				llflagGroupLaunchMenu_Battery.setVisibility(View.GONE);
				tvflagLaunchMainText_Battery1.setText("Disabled");
				tvflagLaunchText_Battery1.setVisibility(View.GONE);
				imflagLaunchImage_Battery1.setVisibility(View.GONE);
				break;
			case 4:
				llflagGroupLaunchMenu_Battery.setVisibility(View.GONE);
				tvflagLaunchMainText_Battery1.setText("SiMi Folder");
				tvflagLaunchText_Battery1.setVisibility(View.VISIBLE);
				imflagLaunchImage_Battery1.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	/**
	 * Writes every field under the same key names LoadSettings reads, all through one editor. The
	 * two methods must therefore list identical keys, or a saved value will never be read back.
	 * Groups hidden by widgetType are written too, with whatever LoadSettings or the user left in
	 * them.
	 */
	private void SaveSettings(){
		SharedPreferences settings = getSharedPreferences("gTabSiMiClockWidget", MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	
    	// The show-title value is saved from the flag, not read from the checkbox image.
    	editor.putBoolean("LaunchShowTitle" + appWidgetId, flagShowTitle);
    	
    	// Style indices are saved as the raw dialog positions, so reordering the label arrays
    	// would change what every stored value means.
    	editor.putInt("LaunchActionLeft" + appWidgetId, flagActionType_Left);
    	editor.putInt("LaunchActionRight" + appWidgetId, flagActionType_Right);
    	editor.putInt("LaunchActionWeather" + appWidgetId, flagActionType_Weather);
    	editor.putInt("LaunchActionBattery" + appWidgetId, flagActionType_Battery);
    	
    	// Slot values may be empty strings. They are saved as they are, so clearing a slot
    	// persists the cleared state.
    	editor.putString("LaunchNameLeft1" + appWidgetId, launchName_Left1);
    	editor.putString("LaunchNameLeft2" + appWidgetId, launchName_Left2);
    	editor.putString("LaunchNameLeft3" + appWidgetId, launchName_Left3);
    	editor.putString("LaunchNameLeft4" + appWidgetId, launchName_Left4);
    	editor.putString("LaunchNameLeft5" + appWidgetId, launchName_Left5);
    	editor.putString("LaunchCNameLeft1" + appWidgetId, launchCName_Left1);
    	editor.putString("LaunchCNameLeft2" + appWidgetId, launchCName_Left2);
    	editor.putString("LaunchCNameLeft3" + appWidgetId, launchCName_Left3);
    	editor.putString("LaunchCNameLeft4" + appWidgetId, launchCName_Left4);
    	editor.putString("LaunchCNameLeft5" + appWidgetId, launchCName_Left5);
    	editor.putString("LaunchPNameLeft1" + appWidgetId, launchPName_Left1);
    	editor.putString("LaunchPNameLeft2" + appWidgetId, launchPName_Left2);
    	editor.putString("LaunchPNameLeft3" + appWidgetId, launchPName_Left3);
    	editor.putString("LaunchPNameLeft4" + appWidgetId, launchPName_Left4);
    	editor.putString("LaunchPNameLeft5" + appWidgetId, launchPName_Left5);
    	
    	editor.putString("LaunchNameRight1" + appWidgetId, launchName_Right1);
    	editor.putString("LaunchNameRight2" + appWidgetId, launchName_Right2);
    	editor.putString("LaunchNameRight3" + appWidgetId, launchName_Right3);
    	editor.putString("LaunchNameRight4" + appWidgetId, launchName_Right4);
    	editor.putString("LaunchNameRight5" + appWidgetId, launchName_Right5);
    	editor.putString("LaunchCNameRight1" + appWidgetId, launchCName_Right1);
    	editor.putString("LaunchCNameRight2" + appWidgetId, launchCName_Right2);
    	editor.putString("LaunchCNameRight3" + appWidgetId, launchCName_Right3);
    	editor.putString("LaunchCNameRight4" + appWidgetId, launchCName_Right4);
    	editor.putString("LaunchCNameRight5" + appWidgetId, launchCName_Right5);
    	editor.putString("LaunchPNameRight1" + appWidgetId, launchPName_Right1);
    	editor.putString("LaunchPNameRight2" + appWidgetId, launchPName_Right2);
    	editor.putString("LaunchPNameRight3" + appWidgetId, launchPName_Right3);
    	editor.putString("LaunchPNameRight4" + appWidgetId, launchPName_Right4);
    	editor.putString("LaunchPNameRight5" + appWidgetId, launchPName_Right5);
    	
    	editor.putString("LaunchNameWeather1" + appWidgetId, launchName_Weather1);
    	editor.putString("LaunchNameWeather2" + appWidgetId, launchName_Weather2);
    	editor.putString("LaunchNameWeather3" + appWidgetId, launchName_Weather3);
    	editor.putString("LaunchNameWeather4" + appWidgetId, launchName_Weather4);
    	editor.putString("LaunchNameWeather5" + appWidgetId, launchName_Weather5);
    	editor.putString("LaunchCNameWeather1" + appWidgetId, launchCName_Weather1);
    	editor.putString("LaunchCNameWeather2" + appWidgetId, launchCName_Weather2);
    	editor.putString("LaunchCNameWeather3" + appWidgetId, launchCName_Weather3);
    	editor.putString("LaunchCNameWeather4" + appWidgetId, launchCName_Weather4);
    	editor.putString("LaunchCNameWeather5" + appWidgetId, launchCName_Weather5);
    	editor.putString("LaunchPNameWeather1" + appWidgetId, launchPName_Weather1);
    	editor.putString("LaunchPNameWeather2" + appWidgetId, launchPName_Weather2);
    	editor.putString("LaunchPNameWeather3" + appWidgetId, launchPName_Weather3);
    	editor.putString("LaunchPNameWeather4" + appWidgetId, launchPName_Weather4);
    	editor.putString("LaunchPNameWeather5" + appWidgetId, launchPName_Weather5);
    	
    	editor.putString("LaunchNameBattery1" + appWidgetId, launchName_Battery1);
    	editor.putString("LaunchNameBattery2" + appWidgetId, launchName_Battery2);
    	editor.putString("LaunchNameBattery3" + appWidgetId, launchName_Battery3);
    	editor.putString("LaunchNameBattery4" + appWidgetId, launchName_Battery4);
    	editor.putString("LaunchNameBattery5" + appWidgetId, launchName_Battery5);
    	editor.putString("LaunchCNameBattery1" + appWidgetId, launchCName_Battery1);
    	editor.putString("LaunchCNameBattery2" + appWidgetId, launchCName_Battery2);
    	editor.putString("LaunchCNameBattery3" + appWidgetId, launchCName_Battery3);
    	editor.putString("LaunchCNameBattery4" + appWidgetId, launchCName_Battery4);
    	editor.putString("LaunchCNameBattery5" + appWidgetId, launchCName_Battery5);
    	editor.putString("LaunchPNameBattery1" + appWidgetId, launchPName_Battery1);
    	editor.putString("LaunchPNameBattery2" + appWidgetId, launchPName_Battery2);
    	editor.putString("LaunchPNameBattery3" + appWidgetId, launchPName_Battery3);
    	editor.putString("LaunchPNameBattery4" + appWidgetId, launchPName_Battery4);
    	editor.putString("LaunchPNameBattery5" + appWidgetId, launchPName_Battery5);
    	
    	// commit writes synchronously, so the values are stored before the OK handler sets
    	// RESULT_OK and finishes the activity.
    	editor.commit();
	}
	
	/**
	 * Binds every field to its view in the settingslauncher layout. It must run after
	 * setContentView and before InitListener, LoadSettings or any setup method, all of which use
	 * these fields directly.
	 */
	private void InitView(){
		btnOk = (LinearLayout) findViewById(R.id.btnOk);
		btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
		
		flagLaunchLeftStyle = (LinearLayout) findViewById(R.id.flagLaunchLeftStyle);
		flagLaunchLeftStyleText = (TextView) findViewById(R.id.flagLaunchLeftStyleText);
		llflagGroupLaunchMenu_Left = (LinearLayout)findViewById(R.id.flagGroupLaunchMenu_Left);
		llflagLaunch_Left1 = (LinearLayout)findViewById(R.id.flagLaunch_Left1);
		llflagLaunch_Left2 = (LinearLayout)findViewById(R.id.flagLaunch_Left2); 
		llflagLaunch_Left3 = (LinearLayout)findViewById(R.id.flagLaunch_Left3);
		llflagLaunch_Left4 = (LinearLayout)findViewById(R.id.flagLaunch_Left4);
		llflagLaunch_Left5 = (LinearLayout)findViewById(R.id.flagLaunch_Left5);
		tvflagLaunchMainText_Left1 = (TextView)findViewById(R.id.flagLaunchMainText_Left1);
		tvflagLaunchText_Left1 = (TextView)findViewById(R.id.flagLaunchText_Left1);
		tvflagLaunchText_Left2 = (TextView)findViewById(R.id.flagLaunchText_Left2);
		tvflagLaunchText_Left3 = (TextView)findViewById(R.id.flagLaunchText_Left3);
		tvflagLaunchText_Left4 = (TextView)findViewById(R.id.flagLaunchText_Left4);
		tvflagLaunchText_Left5 = (TextView)findViewById(R.id.flagLaunchText_Left5);
		
		flagLaunchRightStyle = (LinearLayout) findViewById(R.id.flagLaunchRightStyle);
		flagLaunchRightStyleText = (TextView) findViewById(R.id.flagLaunchRightStyleText);
		llflagGroupLaunchMenu_Right = (LinearLayout)findViewById(R.id.flagGroupLaunchMenu_Right);
		llflagLaunch_Right1 = (LinearLayout)findViewById(R.id.flagLaunch_Right1);
		llflagLaunch_Right2 = (LinearLayout)findViewById(R.id.flagLaunch_Right2); 
		llflagLaunch_Right3 = (LinearLayout)findViewById(R.id.flagLaunch_Right3);
		llflagLaunch_Right4 = (LinearLayout)findViewById(R.id.flagLaunch_Right4);
		llflagLaunch_Right5 = (LinearLayout)findViewById(R.id.flagLaunch_Right5);
		tvflagLaunchMainText_Right1 = (TextView)findViewById(R.id.flagLaunchMainText_Right1);
		tvflagLaunchText_Right1 = (TextView)findViewById(R.id.flagLaunchText_Right1);
		tvflagLaunchText_Right2 = (TextView)findViewById(R.id.flagLaunchText_Right2);
		tvflagLaunchText_Right3 = (TextView)findViewById(R.id.flagLaunchText_Right3);
		tvflagLaunchText_Right4 = (TextView)findViewById(R.id.flagLaunchText_Right4);
		tvflagLaunchText_Right5 = (TextView)findViewById(R.id.flagLaunchText_Right5);
		
		flagLaunchWeatherStyle = (LinearLayout) findViewById(R.id.flagLaunchWeatherStyle);
		flagLaunchWeatherStyleText = (TextView) findViewById(R.id.flagLaunchWeatherStyleText);
		llflagGroupLaunchMenu_Weather = (LinearLayout)findViewById(R.id.flagGroupLaunchMenu_Weather);
		llflagLaunch_Weather1 = (LinearLayout)findViewById(R.id.flagLaunch_Weather1);
		llflagLaunch_Weather2 = (LinearLayout)findViewById(R.id.flagLaunch_Weather2); 
		llflagLaunch_Weather3 = (LinearLayout)findViewById(R.id.flagLaunch_Weather3);
		llflagLaunch_Weather4 = (LinearLayout)findViewById(R.id.flagLaunch_Weather4);
		llflagLaunch_Weather5 = (LinearLayout)findViewById(R.id.flagLaunch_Weather5);
		tvflagLaunchMainText_Weather1 = (TextView)findViewById(R.id.flagLaunchMainText_Weather1);
		tvflagLaunchText_Weather1 = (TextView)findViewById(R.id.flagLaunchText_Weather1);
		tvflagLaunchText_Weather2 = (TextView)findViewById(R.id.flagLaunchText_Weather2);
		tvflagLaunchText_Weather3 = (TextView)findViewById(R.id.flagLaunchText_Weather3);
		tvflagLaunchText_Weather4 = (TextView)findViewById(R.id.flagLaunchText_Weather4);
		tvflagLaunchText_Weather5 = (TextView)findViewById(R.id.flagLaunchText_Weather5);
		
		// The slot-1 icons and the show-title row are bound here, between the weather and battery
		// groups. The order of the findViewById calls has no effect.
		imflagLaunchImage_Weather1 = (ImageView)findViewById(R.id.flagLaunchImage_Weather1);
		imflagLaunchImage_Left1 = (ImageView)findViewById(R.id.flagLaunchImage_Left1); 
		imflagLaunchImage_Right1 = (ImageView)findViewById(R.id.flagLaunchImage_Right1); 
		llflagShowTitle = (LinearLayout) findViewById(R.id.flagShowTitle);
		imflagShowTitleCb = (ImageView) findViewById(R.id.flagShowTitleCb);
		
		flagLaunchBatteryStyle = (LinearLayout) findViewById(R.id.flagLaunchBatteryStyle);
		flagLaunchBatteryStyleText = (TextView) findViewById(R.id.flagLaunchBatteryStyleText);
		llflagGroupLaunchMenu_Battery = (LinearLayout)findViewById(R.id.flagGroupLaunchMenu_Battery);
		llflagLaunch_Battery1 = (LinearLayout)findViewById(R.id.flagLaunch_Battery1);
		llflagLaunch_Battery2 = (LinearLayout)findViewById(R.id.flagLaunch_Battery2); 
		llflagLaunch_Battery3 = (LinearLayout)findViewById(R.id.flagLaunch_Battery3);
		llflagLaunch_Battery4 = (LinearLayout)findViewById(R.id.flagLaunch_Battery4);
		llflagLaunch_Battery5 = (LinearLayout)findViewById(R.id.flagLaunch_Battery5);
		tvflagLaunchMainText_Battery1 = (TextView)findViewById(R.id.flagLaunchMainText_Battery1);
		tvflagLaunchText_Battery1 = (TextView)findViewById(R.id.flagLaunchText_Battery1);
		tvflagLaunchText_Battery2 = (TextView)findViewById(R.id.flagLaunchText_Battery2);
		tvflagLaunchText_Battery3 = (TextView)findViewById(R.id.flagLaunchText_Battery3);
		tvflagLaunchText_Battery4 = (TextView)findViewById(R.id.flagLaunchText_Battery4);
		tvflagLaunchText_Battery5 = (TextView)findViewById(R.id.flagLaunchText_Battery5);
		
		imflagLaunchImage_Battery1 = (ImageView)findViewById(R.id.flagLaunchImage_Battery1);
		
		// onCreate needs these group containers to apply widgetType.
		groupLeft = (LinearLayout) findViewById(R.id.groupLeft);
		groupRight = (LinearLayout) findViewById(R.id.groupRight);
		groupWeather = (LinearLayout) findViewById(R.id.groupWeather);
		groupBattery = (LinearLayout) findViewById(R.id.groupBattery);

	} 
	/**
	 * Despite its name, resultCode is the slot's request code: the tens digit names the group (1
	 * left, 2 right, 3 weather, 4 battery) and the units digit the slot, 1 to 5. Slot 1 under the
	 * folder style opens a folder picker, slot 1 under weather refresh or battery info does
	 * nothing, and every other case opens ViewSelectApp.
	 */
	private void selectAppForTap(int resultCode){
		// The folder style is index 3 for left and right but index 4 for weather and battery,
		// matching the label arrays.
		if((resultCode==11 && flagActionType_Left==3)
				|| (resultCode==21 && flagActionType_Right==3)
				|| (resultCode==31 && flagActionType_Weather==4)
				|| (resultCode==41 && flagActionType_Battery==4)){
			// Tools.isIntentAvailable is asked about the Pro package first, so the Pro package is
			// used when both are installed.
			if(Tools.isIntentAvailable(SettingsLauncher.this,
					"com.th.android.widget.SiMiFolderPro","com.th.android.widget.SiMiFolderPro.shortcutProvider.ShortcutProvider")){
				Intent intent = new Intent();
				intent.setClassName("com.th.android.widget.SiMiFolderPro", 
						"com.th.android.widget.SiMiFolderPro.shortcutProvider.ShortcutProvider");
				// The folder picker is started with code+100; for example, 11 becomes 111, which
				// onActivityResult handles apart from app picks.
				startActivityForResult(intent, resultCode+100);
			}else if(Tools.isIntentAvailable(SettingsLauncher.this,
					"com.th.android.widget.SiMiFolder","com.th.android.widget.SiMiFolder.shortcutProvider.ShortcutProvider")){
				Intent intent = new Intent();
				intent.setClassName("com.th.android.widget.SiMiFolder", 
						"com.th.android.widget.SiMiFolder.shortcutProvider.ShortcutProvider");
				startActivityForResult(intent, resultCode+100);
			}else{
				// When neither package is found, nothing is started and slot 1 keeps its current
				// values.
				Toast.makeText(getBaseContext(), "SiMi Folder not installed!",
		        	    Toast.LENGTH_SHORT).show();
			}
		}else if((resultCode==31 && flagActionType_Weather==2) || (resultCode==41 && flagActionType_Battery==2)){
			// Refresh weather and battery info need no app to pick
		}else{
			//ViewSelectApp
			Intent SelectAppActivity = new Intent(getBaseContext(),ViewSelectApp.class);
			// The picker is started with the plain slot code, which decides which slot its result
			// fills in onActivityResult. This branch is also reached for slot 1 under any style
			// other than the folder style, weather refresh or battery info.
			startActivityForResult(SelectAppActivity, resultCode);
		}
	}
	
	/**
	 * Attaches every click handler. Each handler changes only in-memory fields and views, except
	 * OK, which persists them. It must run after InitView, because every listener is set on a
	 * bound field.
	 */
	private void InitListener(){
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishes without saving, so any edits in this session are discarded and the
				// RESULT_CANCELED set in onCreate is returned.
				finish();
			}
		});
		
		btnOk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving comes before setResult and finish, so the stored values are in place when
				// the host is told that configuration succeeded.
				SaveSettings();
				// A new result intent carrying the same widget id, now with RESULT_OK, replaces
				// the cancelled one.
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_OK, resultValue);
				
				finish();
			}
		});
		llflagShowTitle.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                    // The toggle flips only the in-memory flag and the image; the preference
                    // changes on OK.
                    if(flagShowTitle){
                            flagShowTitle=false;
                            imflagShowTitleCb.setImageResource(R.drawable.settingsbtncheckboxoff);
                            
                    }else{
                            flagShowTitle=true;
                            imflagShowTitleCb.setImageResource(R.drawable.settingsbtncheckboxon);
                    }
            }
		});
		
		// Each style row opens the list dialog for its own group.
		this.flagLaunchLeftStyle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSelectTapStyleLeft();
			}
		});
		
		this.flagLaunchRightStyle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSelectTapStyleRight();
			}
		});
		
		this.flagLaunchWeatherStyle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSelectTapStyleWeather();
			}
		});
		
		this.flagLaunchBatteryStyle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doSelectTapStyleBattery();
			}
		});
		
		// Slot rows pass fixed request codes, the group digit followed by the slot digit: 11–15
		// left, 21–25 right, 31–35 weather, 41–45 battery. These codes must match the case labels
		// in onActivityResult and the slot-1 checks in selectAppForTap.
		llflagLaunch_Left1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectAppForTap(11);
			}
		});
		llflagLaunch_Left2.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(12);
			}
		});
		llflagLaunch_Left3.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(13);
			}
		});
		llflagLaunch_Left4.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(14);
			}
		});
		llflagLaunch_Left5.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(15);
			}
		});
		
		llflagLaunch_Right1.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(21);
			}
		});
		llflagLaunch_Right2.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(22);
			}
		});
		llflagLaunch_Right3.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(23);
			}
		});
		llflagLaunch_Right4.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(24);
			}
		});
		llflagLaunch_Right5.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(25);
			}
		});
		
		// Weather slot 1 (code 31) is the only weather row whose action selectAppForTap varies
		// with the style; slots 2 to 5 always open the app picker.
		llflagLaunch_Weather1.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(31);
			}
		});
		llflagLaunch_Weather2.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(32);
			}
		});
		llflagLaunch_Weather3.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(33);
			}
		});
		llflagLaunch_Weather4.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(34);
			}
		});
		llflagLaunch_Weather5.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(35);
			}
		});
		
		// Battery slot 1 (code 41) follows the same rule as weather slot 1, with index 2 meaning
		// battery info and 4 meaning the folder style.
		llflagLaunch_Battery1.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(41);
			}
		});
		llflagLaunch_Battery2.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(42);
			}
		});
		llflagLaunch_Battery3.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(43);
			}
		});
		llflagLaunch_Battery4.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(44);
			}
		});
		llflagLaunch_Battery5.setOnClickListener(new OnClickListener(){
	        @Override
			public void onClick(View arg0) {
	        	selectAppForTap(45);
			}
		});
	}
	/**
	 * Routes a picker result to the slot named by requestCode. For codes 11–45, a successful pick
	 * copies the name, packagename and classname extras into the slot. Any other result clears the
	 * slot to empty strings, so backing out of the picker removes the previous choice. Codes 111,
	 * 121, 131 and 141 carry a folder pick for slot 1 of each group. The slot's name view is
	 * refreshed in every case, and unknown codes are ignored.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    	switch(requestCode) {
    		case 11:
    			if (resultCode == RESULT_OK) { 
    				// On RESULT_OK, data and its extras are used directly, so the picker must
    				// return them with these three string keys.
    				Bundle extras = data.getExtras();

    				launchName_Left1 = extras.getString("name");
    				launchPName_Left1 = extras.getString("packagename");
    				launchCName_Left1 = extras.getString("classname");
    			} else {
    				launchName_Left1 = "";
    				launchPName_Left1 = "";
    				launchCName_Left1 = "";
                }
    			tvflagLaunchText_Left1.setText(launchName_Left1);
    			break;
    		case 12:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Left2 = extras.getString("name");
    				launchPName_Left2 = extras.getString("packagename");
    				launchCName_Left2 = extras.getString("classname");
    			} else {
    				launchName_Left2 = "";
    				launchPName_Left2 = "";
    				launchCName_Left2 = "";
                }
    			tvflagLaunchText_Left2.setText(launchName_Left2);
    			break;
    		case 13:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Left3 = extras.getString("name");
    				launchPName_Left3 = extras.getString("packagename");
    				launchCName_Left3 = extras.getString("classname");
    			} else {
    				launchName_Left3 = "";
    				launchPName_Left3 = "";
    				launchCName_Left3 = "";
                }
    			tvflagLaunchText_Left3.setText(launchName_Left3);
    			break;
    		case 14:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Left4 = extras.getString("name");
    				launchPName_Left4 = extras.getString("packagename");
    				launchCName_Left4 = extras.getString("classname");
    			} else {
    				launchName_Left4 = "";
    				launchPName_Left4 = "";
    				launchCName_Left4 = "";
                }
    			tvflagLaunchText_Left4.setText(launchName_Left4);
    			break;
    		case 15:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Left5 = extras.getString("name");
    				launchPName_Left5 = extras.getString("packagename");
    				launchCName_Left5 = extras.getString("classname");
    			} else {
    				launchName_Left5 = "";
    				launchPName_Left5 = "";
    				launchCName_Left5 = "";
                }
    			tvflagLaunchText_Left5.setText(launchName_Left5);
    			break;
    			
    		// Right slots use codes 21 to 25, with the same handling of picks and clears as the
    		// left slots.
    		case 21:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Right1 = extras.getString("name");
    				launchPName_Right1 = extras.getString("packagename");
    				launchCName_Right1 = extras.getString("classname");
    			} else {
    				launchName_Right1 = "";
    				launchPName_Right1 = "";
    				launchCName_Right1 = "";
                }
    			tvflagLaunchText_Right1.setText(launchName_Right1);
    			break;
    		case 22:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Right2 = extras.getString("name");
    				launchPName_Right2 = extras.getString("packagename");
    				launchCName_Right2 = extras.getString("classname");
    			} else {
    				launchName_Right2 = "";
    				launchPName_Right2 = "";
    				launchCName_Right2 = "";
                }
    			tvflagLaunchText_Right2.setText(launchName_Right2);
    			break;
    		case 23:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Right3 = extras.getString("name");
    				launchPName_Right3 = extras.getString("packagename");
    				launchCName_Right3 = extras.getString("classname");
    			} else {
    				launchName_Right3 = "";
    				launchPName_Right3 = "";
    				launchCName_Right3 = "";
                }
    			tvflagLaunchText_Right3.setText(launchName_Right3);
    			break;
    		case 24:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Right4 = extras.getString("name");
    				launchPName_Right4 = extras.getString("packagename");
    				launchCName_Right4 = extras.getString("classname");
    			} else {
    				launchName_Right4 = "";
    				launchPName_Right4 = "";
    				launchCName_Right4 = "";
                }
    			tvflagLaunchText_Right4.setText(launchName_Right4);
    			break;
    		case 25:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Right5 = extras.getString("name");
    				launchPName_Right5 = extras.getString("packagename");
    				launchCName_Right5 = extras.getString("classname");
    			} else {
    				launchName_Right5 = "";
    				launchPName_Right5 = "";
    				launchCName_Right5 = "";
                }
    			tvflagLaunchText_Right5.setText(launchName_Right5);
    			break;
    			
    		// Weather slots use codes 31 to 35. An app pick lands in slot 1 only when
    		// selectAppForTap did not take the folder or refresh branch.
    		case 31:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Weather1 = extras.getString("name");
    				launchPName_Weather1 = extras.getString("packagename");
    				launchCName_Weather1 = extras.getString("classname");
    			} else {
    				launchName_Weather1 = "";
    				launchPName_Weather1 = "";
    				launchCName_Weather1 = "";
                }
    			tvflagLaunchText_Weather1.setText(launchName_Weather1);
    			break;
    		case 32:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Weather2 = extras.getString("name");
    				launchPName_Weather2 = extras.getString("packagename");
    				launchCName_Weather2 = extras.getString("classname");
    			} else {
    				launchName_Weather2 = "";
    				launchPName_Weather2 = "";
    				launchCName_Weather2 = "";
                }
    			tvflagLaunchText_Weather2.setText(launchName_Weather2);
    			break;
    		case 33:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Weather3 = extras.getString("name");
    				launchPName_Weather3 = extras.getString("packagename");
    				launchCName_Weather3 = extras.getString("classname");
    			} else {
    				launchName_Weather3 = "";
    				launchPName_Weather3 = "";
    				launchCName_Weather3 = "";
                }
    			tvflagLaunchText_Weather3.setText(launchName_Weather3);
    			break;
    		case 34:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Weather4 = extras.getString("name");
    				launchPName_Weather4 = extras.getString("packagename");
    				launchCName_Weather4 = extras.getString("classname");
    			} else {
    				launchName_Weather4 = "";
    				launchPName_Weather4 = "";
    				launchCName_Weather4 = "";
                }
    			tvflagLaunchText_Weather4.setText(launchName_Weather4);
    			break;
    		case 35:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Weather5 = extras.getString("name");
    				launchPName_Weather5 = extras.getString("packagename");
    				launchCName_Weather5 = extras.getString("classname");
    			} else {
    				launchName_Weather5 = "";
    				launchPName_Weather5 = "";
    				launchCName_Weather5 = "";
                }
    			tvflagLaunchText_Weather5.setText(launchName_Weather5);
    			break;
    			
    		// Battery slots use codes 41 to 45, handled like the other groups.
    		case 41:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Battery1 = extras.getString("name");
    				launchPName_Battery1 = extras.getString("packagename");
    				launchCName_Battery1 = extras.getString("classname");
    			} else {
    				launchName_Battery1 = "";
    				launchPName_Battery1 = "";
    				launchCName_Battery1 = "";
                }
    			tvflagLaunchText_Battery1.setText(launchName_Battery1);
    			break;
    		case 42:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Battery2 = extras.getString("name");
    				launchPName_Battery2 = extras.getString("packagename");
    				launchCName_Battery2 = extras.getString("classname");
    			} else {
    				launchName_Battery2 = "";
    				launchPName_Battery2 = "";
    				launchCName_Battery2 = "";
                }
    			tvflagLaunchText_Battery2.setText(launchName_Battery2);
    			break;
    		case 43:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Battery3 = extras.getString("name");
    				launchPName_Battery3 = extras.getString("packagename");
    				launchCName_Battery3 = extras.getString("classname");
    			} else {
    				launchName_Battery3 = "";
    				launchPName_Battery3 = "";
    				launchCName_Battery3 = "";
                }
    			tvflagLaunchText_Battery3.setText(launchName_Battery3);
    			break;
    		case 44:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Battery4 = extras.getString("name");
    				launchPName_Battery4 = extras.getString("packagename");
    				launchCName_Battery4 = extras.getString("classname");
    			} else {
    				launchName_Battery4 = "";
    				launchPName_Battery4 = "";
    				launchCName_Battery4 = "";
                }
    			tvflagLaunchText_Battery4.setText(launchName_Battery4);
    			break;
    		case 45:
    			if (resultCode == RESULT_OK) { 
    				Bundle extras = data.getExtras();

    				launchName_Battery5 = extras.getString("name");
    				launchPName_Battery5 = extras.getString("packagename");
    				launchCName_Battery5 = extras.getString("classname");
    			} else {
    				launchName_Battery5 = "";
    				launchPName_Battery5 = "";
    				launchCName_Battery5 = "";
                }
    			tvflagLaunchText_Battery5.setText(launchName_Battery5);
    			break;
    			
    		// Folder result for left slot 1. The IDFOLDER long from the shortcut intent is stored
    		// as text in both the package and class name fields, under a fixed display name; for
    		// example, id 7 gives PName and CName "7". Bundle.getLong returns 0 when the extra is
    		// absent.
    		case 111:
    			if (resultCode == RESULT_OK) { 
    				// data must hold the shortcut intent extra when the result is RESULT_OK,
    				// because shortcut is dereferenced directly.
    				Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    				long id = shortcut.getExtras().getLong("IDFOLDER");
    				
    				launchName_Left1 = "SiMi Folder Link";
    				launchPName_Left1 = String.valueOf(id);
    				launchCName_Left1 = String.valueOf(id);
    			} else {
    				launchName_Left1 = "";
    				launchPName_Left1 = "";
    				launchCName_Left1 = "";
                }
    			tvflagLaunchText_Left1.setText(launchName_Left1);
    			break;
    		// Right slot 1 folder result, reached through request code 21+100.
    		case 121:
    			if (resultCode == RESULT_OK) { 
    				Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    				long id = shortcut.getExtras().getLong("IDFOLDER");
    				
    				launchName_Right1 = "SiMi Folder Link";
    				launchPName_Right1 = String.valueOf(id);
    				launchCName_Right1 = String.valueOf(id);
    			} else {
    				launchName_Right1 = "";
    				launchPName_Right1 = "";
    				launchCName_Right1 = "";
                }
    			tvflagLaunchText_Right1.setText(launchName_Right1);
    			break;
    		// Weather slot 1 folder result, reached through request code 31+100 when the weather
    		// style is 4.
    		case 131:
    			if (resultCode == RESULT_OK) { 
    				Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    				long id = shortcut.getExtras().getLong("IDFOLDER");
    				
    				launchName_Weather1 = "SiMi Folder Link";
    				launchPName_Weather1 = String.valueOf(id);
    				launchCName_Weather1 = String.valueOf(id);
    			} else {
    				launchName_Weather1 = "";
    				launchPName_Weather1 = "";
    				launchCName_Weather1 = "";
                }
    			tvflagLaunchText_Weather1.setText(launchName_Weather1);
    			break;
    		// Battery slot 1 folder result, reached through request code 41+100 when the battery
    		// style is 4.
    		case 141:
    			if (resultCode == RESULT_OK) { 
    				Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    				long id = shortcut.getExtras().getLong("IDFOLDER");
    				
    				launchName_Battery1 = "SiMi Folder Link";
    				launchPName_Battery1 = String.valueOf(id);
    				launchCName_Battery1 = String.valueOf(id);
    			} else {
    				launchName_Battery1 = "";
    				launchPName_Battery1 = "";
    				launchCName_Battery1 = "";
                }
    			tvflagLaunchText_Battery1.setText(launchName_Battery1);
    			break;
    	}
	}
	/**
	 * Shows the left style list. A pick stores the index, updates the label and reruns
	 * setupLauncherLeft. Choosing the folder style (3) also clears slot 1, so an app chosen under
	 * another style is not kept as a folder link; other choices leave slot 1 as it is. The caller
	 * ignores the returned Dialog.
	 */
	protected Dialog doSelectTapStyleLeft(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Tap style");
        builder.setItems(tapStyleLeft, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		flagActionType_Left = which;
        		flagLaunchLeftStyleText.setText(tapStyleLeft[which]);
        		setupLauncherLeft();
        		// Slot 1 is cleared only when the folder style is chosen; the folder picker then
        		// fills it through code 111.
        		if(which==3){
        			launchName_Left1 = "";
    				launchPName_Left1 = "";
    				launchCName_Left1 = "";
    				tvflagLaunchText_Left1.setText(launchName_Left1);
        		}
        	}
        });
        return builder.show();
	}
	/**
	 * Same as doSelectTapStyleLeft for the right group, with the folder style at index 3 and
	 * folder results arriving under code 121.
	 */
	protected Dialog doSelectTapStyleRight(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Tap style");
        builder.setItems(tapStyleRight, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		flagActionType_Right = which;
        		flagLaunchRightStyleText.setText(tapStyleRight[which]);
        		setupLauncherRight();
        		if(which==3){
        			launchName_Right1 = "";
    				launchPName_Right1 = "";
    				launchCName_Right1 = "";
    				tvflagLaunchText_Right1.setText(launchName_Right1);
        		}
        	}
        });
        return builder.show();
	}
	/**
	 * Weather version. The folder style here is index 4, so choosing refresh (2) or Disabled (3)
	 * keeps slot 1's stored values even though setupLauncherWeather hides them.
	 */
	protected Dialog doSelectTapStyleWeather(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Tap style");
        builder.setItems(tapStyleWeather, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		flagActionType_Weather = which;
        		flagLaunchWeatherStyleText.setText(tapStyleWeather[which]);
        		setupLauncherWeather();
        		// 4 is the weather folder index; using 3 would clear slot 1 when Disabled is
        		// picked instead.
        		if(which==4){
        			launchName_Weather1 = "";
    				launchPName_Weather1 = "";
    				launchCName_Weather1 = "";
    				tvflagLaunchText_Weather1.setText(launchName_Weather1);
        		}
        	}
        });
        return builder.show();
	}
	
	/**
	 * Battery version, with the folder style at index 4; slot 1 is cleared only on that choice and
	 * later filled through code 141.
	 */
	protected Dialog doSelectTapStyleBattery(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Tap style");
        builder.setItems(tapStyleBattery, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		flagActionType_Battery = which;
        		flagLaunchBatteryStyleText.setText(tapStyleBattery[which]);
        		setupLauncherBattery();
        		if(which==4){
        			launchName_Battery1 = "";
    				launchPName_Battery1 = "";
    				launchCName_Battery1 = "";
    				tvflagLaunchText_Battery1.setText(launchName_Battery1);
        		}
        	}
        });
        return builder.show();
	}
}
