/*
 * Static helpers that draw this clock widget into RemoteViews, wire its tap targets to
 * PendingIntents, and fetch weather on background threads. Every per-widget setting lives in the
 * "gTabSiMiClockWidget" SharedPreferences under a key name followed by the widget id, so each
 * helper reads its own copy by id. UpdateWidget builds the full view tree from those settings,
 * calls BuildLauncher to attach click actions, and then pushes one full update.
 * UpdateWidgetWeather starts a fetch, and the fetch threads save their results and broadcast an
 * "updateView" command. That command makes the widget redraw from the newly stored values, so the
 * fetch and the redraw only meet through the preferences.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.th.android.widget.gTabsimiClock.classes.Tools;
import com.th.android.widget.gTabsimiClock.weather.LocationApi;
import com.th.android.widget.gTabsimiClock.weather.YahooWeatherAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

////////////////////////////////////////////////////////////////////////////////////////////////
// Provide all Static functions to update widget
////////////////////////////////////////////////////////////////////////////////////////////////

public class WidgetUpdater {
	
	//////////////////////////////////////////////
	// Check if a data connection is available
	//////////////////////////////////////////////
	public static boolean isDataConnected(Context ctx) {
		// Asks the platform for the active network; this only checks the link state, not whether
		// any server can be reached.
		ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE );
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network at all, for example in airplane mode, counts as offline; a link that
		// is still connecting counts as online.
		if (ni == null) {
            return false;
		}
		return ni.isConnectedOrConnecting();
	}
	
	// Get battery icon acording to level
	static int getBatteryIconId(int level) {
		// Maps a percentage to one of 20 icons in steps of 5, where each step is chosen by the
		// first threshold the level exceeds. For example, 73 passes "> 70" and gets bat75, 96 gets
		// bat100, and exactly 95 gets bat95. Any value of 5 or below, including 0 or a negative
		// number, falls through to bat5.
		return level > 95 ? R.drawable.bat100 : level > 90 ? R.drawable.bat95 : level > 85 ? R.drawable.bat90 :
			level > 80 ? R.drawable.bat85 : level > 75 ? R.drawable.bat80 : level > 70 ? R.drawable.bat75 : 
			level > 65 ? R.drawable.bat70	: level > 60 ? R.drawable.bat65 :	level > 55 ? R.drawable.bat60 : 
			level > 50 ? R.drawable.bat55 :	level > 45 ? R.drawable.bat50 : level > 40 ? R.drawable.bat45 : 
			level > 35 ? R.drawable.bat40 :	level > 30 ? R.drawable.bat35 : level > 25 ? R.drawable.bat30 : 
			level > 20 ? R.drawable.bat25 :	level > 15 ? R.drawable.bat20 : level > 10 ? R.drawable.bat15 : 
			level > 5 ? R.drawable.bat10 : R.drawable.bat5;
	}
	
	// Format date time according to the type of format
	static String getDateText(String format,Boolean useSimpleDateFormater)
	{
		// Stays empty unless formatting succeeds, so a bad pattern shows as blank text rather than
		// failing the whole widget update.
		String Datestring = "";
		//////////////////////////////////////////////////////
		// Ignore invalid format strings
		//////////////////////////////////////////////////////
		try
		{
			// True selects java.text patterns, such as "HH" and "w". False selects Android's
			// DateFormat patterns, such as "kk" and "aa". The Boolean is unboxed here, so a null
			// argument throws outside the catch block.
			if	(useSimpleDateFormater)	{
				SimpleDateFormat formatter = new SimpleDateFormat(format); 
				Date currentDate = new Date();
				Datestring = formatter.format(currentDate);
			} else {
				Datestring = (String)DateFormat.format(format, new Date());
			}
		}
	    catch(IllegalArgumentException e) {
	    	// ignore
	    }
		return Datestring;
	}
	
	// Tint Bitmap resource with a color
	static Bitmap tintBitmapResource(Context ctx, int picture, int Color)
	{
		// Stays null when decoding or allocation fails; every caller checks for null and then
		// leaves the previous image in place.
		Bitmap Tinted_picture = null;

		try
		{
			// The multiply mask has zero RGB, so every pixel's red, green and blue are cleared and
			// then replaced by the RGB of Color, while each pixel keeps its own alpha. For
			// example, 0x80FF0000 turns the shape solid red.
			LightingColorFilter lf = new LightingColorFilter(0xFF000000, Color);
			Bitmap TmpPicture = BitmapFactory.decodeResource(ctx.getResources(), picture) ;
			Tinted_picture = Bitmap.createBitmap(TmpPicture.getWidth(), TmpPicture.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(Tinted_picture);
			Paint p = new Paint();
			p.setColorFilter(lf);
			// The alpha byte of Color then scales the whole drawing, so in the 0x80FF0000 example
			// the red shape is drawn at about half its original opacity.
			p.setAlpha(android.graphics.Color.alpha(Color));
			c.drawBitmap(TmpPicture, 0, 0, p);
		} catch (Exception e) {
			// This catches any exception, including a missing resource id, and returns null
			// instead; an OutOfMemoryError is not an Exception and is not caught here.
			Tinted_picture = null;
		}
		return Tinted_picture;
	}
	

	/**
	 * Makes a tiny solid-color bitmap for the image views used as the background and the divider
	 * line. Only OutOfMemoryError is caught, and it yields null.
	 */
	static Bitmap BuildBackground(int aColor) 
	{
		Bitmap BK = null;
		// Create a bitmap with given color to change the background of dummy item
		try
		{
			// Two by two pixels are enough for a single flat color and keep the bitmap sent
			// through RemoteViews small.
			BK = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(BK);
			c.drawColor(aColor);
		} catch (OutOfMemoryError e) {
			BK = null;
		}
		return BK;
	}

	// Create pending intent to open configuration 
	static PendingIntent makeConfigPendingIntent(Context aContext, int aAppWidgetId)
	{
		// Opens the Settings activity for this widget id; it is the fallback for every tap target
		// whose chosen action cannot be resolved.
		Intent configIntent = new Intent(aContext, Settings.class);
		configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, aAppWidgetId);
		// The widget id is written into the data URI because PendingIntent matching ignores
		// extras. Without it, every widget would share one PendingIntent with request code 0 and
		// open the settings of the first widget.
		configIntent.setData(ContentUris.withAppendedId(Uri.EMPTY, aAppWidgetId));
		// Flags of 0 reuse an existing matching PendingIntent unchanged; that is harmless here
		// because the extras only depend on the widget id, which is already in the data.
		PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0, configIntent, 0);
		return pendingIntent;
	}

	// Create pending intent to open battery info dialog
	static PendingIntent makeBatteryInfoPendingIntent(Context aContext, int aAppWidgetId)
	{
		// Built like the settings intent, but it targets the battery info dialog.
		Intent configIntent = new Intent(aContext, BatteryInfoDialog.class);
		configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, aAppWidgetId);
		configIntent.setData(ContentUris.withAppendedId(Uri.EMPTY, aAppWidgetId));
		PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0, configIntent, 0);
		return pendingIntent;
	}
	
	// Build pending intent for action launch
	static PendingIntent makeExecutePendingIntent(Context aContext, int aAppWidgetId, String package_Name, String class_Name)
	{
		Intent action = new Intent();
		action.setClassName(package_Name,  class_Name);
		action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		action.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, aAppWidgetId);
		// Make Data unique per widget
		action.setData(ContentUris.withAppendedId(Uri.EMPTY, aAppWidgetId));
		// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the extras
		// always carry the widget id given by the latest call.
		PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;

	}
	
	// Build pending intent for quick menu launch
	static PendingIntent makeQuickMenuPendingIntent(Context aContext, int aAppWidgetId, String package_Name, String class_Name, int flagQuickMenuSource)
	{
		// Launches the given component with the widget id and a source code. BuildLauncher passes
		// 0 for left, 1 for right, 2 for weather and 3 for battery.
		Intent action = new Intent();
		action.setClassName(package_Name,  class_Name);
		action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// Build Uri
		Uri.Builder builder = new Uri.Builder();
		// Both values go into the data URI as query parameters, so each widget-and-source pair
		// gets its own PendingIntent; otherwise all four tap areas of a widget would resolve to
		// the same one.
		builder.appendQueryParameter(AppWidgetManager.EXTRA_APPWIDGET_ID,String.valueOf(aAppWidgetId));
		builder.appendQueryParameter("Source",String.valueOf(flagQuickMenuSource));
		
		// Also send a Source to know from where the quick menu opens
		Bundle extras = new Bundle();
		// The same two values are also sent as int extras, so the receiver can read them without
		// parsing the URI.
		extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, aAppWidgetId);
		extras.putInt("Source", flagQuickMenuSource);
		action.putExtras(extras);
		action.setData(builder.build());
		
		PendingIntent pendingIntent = PendingIntent.getActivity(aContext, 0, action, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
	
	// Build Pending intent for a widget refresh
	static PendingIntent makeSingleWidgetPendingIntent(Context aContext, int aAppWidgetId, String flagCommand)
	{
			// Sends a broadcast with the app's update action; the command is told apart by the
			// data URI and not by the action.
			Intent active = new Intent();
			active.setAction("com.th.android.widget.gTabsimiClock.GTABSIMICLOCK_UPDATECOMMAND");
			active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, aAppWidgetId);
			// Both the command text and the widget id are built into the URI, so an
			// "updateWeather" tap and a redraw for the same widget don't overwrite each other
			// under FLAG_UPDATE_CURRENT.
			Uri data = Uri.withAppendedPath(Uri.parse("simiclock://widget/id/#"+flagCommand),String.valueOf(aAppWidgetId));
			active.setData(data);
			PendingIntent actionPendingIntent = PendingIntent.getBroadcast(aContext, 0, active, PendingIntent.FLAG_UPDATE_CURRENT);
			return actionPendingIntent;
	}
	
	// Build Intent for a widget refresh
	static Intent makeSingleWidgetIntent(Context aContext, int aAppWidgetId, String flagCommand)
	{
			// Builds the same intent as makeSingleWidgetPendingIntent but without wrapping it, for
			// direct sendBroadcast calls from the fetch threads and from UpdateWidget.
			Intent active = new Intent();
			active.setAction("com.th.android.widget.gTabsimiClock.GTABSIMICLOCK_UPDATECOMMAND");
			active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, aAppWidgetId);
			Uri data = Uri.withAppendedPath(Uri.parse("simiclock://widget/id/#"+flagCommand),String.valueOf(aAppWidgetId));
			active.setData(data);
			return active;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Compose pending intent to Launch an action on a simifolder item
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	static PendingIntent makeSiMiFolderIntent(Context aContext, int appWidgetId, long ID)	{
		// Tries the Pro TapLauncher component first, then the plain one, and falls back to
		// settings. An ID of -1, the default when no folder is stored, always leads to settings,
		// even if a launcher is present.
		PendingIntent pendingIntent=null;
		// Call SiMiFolder Pro if installed
		if (Tools.isIntentAvailable(aContext, "com.th.android.widget.SiMiFolderPro","com.th.android.widget.SiMiFolderPro.TapLauncher")	&& ID != -1)
		{
			// CLEAR_TOP and EXCLUDE_FROM_RECENTS stop repeated taps from stacking launcher screens
			// and keep the launcher out of the recent apps list.
			Intent aintent = new Intent();
			aintent.setClassName("com.th.android.widget.SiMiFolderPro","com.th.android.widget.SiMiFolderPro.TapLauncher");
			aintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			aintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			Bundle extrasaction = new Bundle();
			extrasaction.putLong("IDFOLDER", ID);
			aintent.putExtras(extrasaction);
			aintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The data carries the folder ID, not the widget id, so two widgets pointing at the
			// same folder share one PendingIntent; FLAG_UPDATE_CURRENT then makes the extras carry
			// the widget id of the last widget built.
			aintent.setData(ContentUris.withAppendedId(Uri.EMPTY, ID));
			pendingIntent = PendingIntent.getActivity(aContext, 0, aintent,PendingIntent.FLAG_UPDATE_CURRENT);
		} else {

			// This second branch uses the same intent layout and only changes the target package,
			// so keep both branches in step when you edit the extras.
			if (Tools.isIntentAvailable(aContext, "com.th.android.widget.SiMiFolder","com.th.android.widget.SiMiFolder.TapLauncher")	&& ID != -1)
			{
				Intent aintent = new Intent();
				aintent.setClassName("com.th.android.widget.SiMiFolder","com.th.android.widget.SiMiFolder.TapLauncher");
				aintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				aintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				aintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				Bundle extrasaction = new Bundle();
				extrasaction.putLong("IDFOLDER", ID);
				aintent.putExtras(extrasaction);
				aintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				aintent.setData(ContentUris.withAppendedId(Uri.EMPTY, ID));
				pendingIntent = PendingIntent.getActivity(aContext, 0, aintent,PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
		
				// Setup configuration
				pendingIntent = makeConfigPendingIntent(aContext, appWidgetId);
			}	
		}
			
		
		return pendingIntent;
	}
	
	/**
	 * Fetches weather for the location id stored for this widget. The settings are read on the
	 * calling thread, and the network work and the save run on a new thread.
	 */
	static void getWeatherDataFixed(final Context context, final int appWidgetId)
	{
		// Get states
        final SharedPreferences settings = context.getSharedPreferences("gTabSiMiClockWidget",Context.MODE_PRIVATE);
    	// "-1" is passed on unchanged when no location id was ever saved; how the weather API
    	// handles it is decided inside that class.
    	final String wWoeid = settings.getString("wWoeid"+appWidgetId, "-1");
    	// A stored unit of 1 is passed as true; any other value, including the default 0, is
    	// passed as false.
    	final int wTemperatureUnit = settings.getInt("TemperatureUnit"+appWidgetId, 0);
    	final int wInterval = settings.getInt("wInterval"+appWidgetId, 3);
    	
		// Get weather data in the background
		Thread t = new Thread() {
            public void run() {
            	// The fetch, the save and the broadcast run in this order on the worker thread, so
            	// the redraw always reads values that are already saved.
            	YahooWeatherAPI gw = new YahooWeatherAPI(context);
				gw.getWeatherData(wWoeid, wTemperatureUnit==1);
				gw.saveWeatherDataWidget(appWidgetId, wInterval);
				// Asks the widget to redraw from the saved preferences instead of touching
				// RemoteViews from this thread.
				Intent SendUpdate = makeSingleWidgetIntent(context,appWidgetId, "updateView");				
				context.sendBroadcast(SendUpdate);		
			}			    
        };
        t.start();
	}
	
	
	
	// Get user location
	static void getWeatherDataLocationAware(final Context context, final int appWidgetId)
	{
		// Get states
        final SharedPreferences settings = context.getSharedPreferences("gTabSiMiClockWidget",Context.MODE_PRIVATE);
    	// Same fetch as the fixed mode, except the location id is looked up from the device
    	// position delivered by LocationApi.
    	final int wTemperatureUnit = settings.getInt("TemperatureUnit"+appWidgetId, 0);
    	final int wInterval = settings.getInt("wInterval"+appWidgetId, 3);
		
    	// Get location
		final LocationApi weatherLocation = new LocationApi(context);
		// The callback may arrive later; it receives its own Context, and the thread uses that
		// Context for the API and the broadcast.
		final LocationApi.LocationResult locationResult = new LocationApi.LocationResult(){
	        @Override
	        public void gotLocation(final Location location, final Context ctx)
	        {
	            // A null location ends the request quietly: nothing is fetched, nothing is saved
	            // and no redraw is broadcast, so the "--" placeholder stays.
	            if(location != null)
	            {
		    		// Get weather data in the background
		    		Thread t = new Thread() {
		                public void run() 
		                {
	    					// Compute Text String
	    			    	String latitude	= String.valueOf(location.getLatitude());
	    					String longitude	= String.valueOf(location.getLongitude());
	    					// Try to get weather data from location
	    					YahooWeatherAPI gw = new YahooWeatherAPI(ctx);
	    					// The coordinates are turned into a location id first; the weather
	    					// request then uses it exactly as the fixed mode uses the stored one.
	    					String woeid = gw.getWOEIDfromLocation(latitude, longitude);

	    					gw.getWeatherData(woeid, wTemperatureUnit==1);
	    					gw.saveWeatherDataWidget(appWidgetId, wInterval);
	    					Intent SendUpdate = makeSingleWidgetIntent(ctx,appWidgetId, "updateView");				
	    					ctx.sendBroadcast(SendUpdate);		
		    				}			    
		    		};
		    		t.start();
	            }
	        }
		};
  		// Only starts the location request; this method returns before any weather is fetched.
  		weatherLocation.getLocation(locationResult);
		
	}

	/**
	 * Starts a weather fetch for one widget when weather is shown and a network is up; otherwise
	 * it only reschedules.
	 */
	static void UpdateWidgetWeather(Context context, int appWidgetId, int layout)	{

		if (!isDataConnected(context))
		{
			// Retry in 10 minutes
			final SharedPreferences settings = context.getSharedPreferences("gTabSiMiClockWidget",Context.MODE_PRIVATE);
	        final SharedPreferences.Editor editor = settings.edit();
	        // Sets the next attempt to now plus 10 × 60000 ms. For example, a current time of
	        // 1,000,000 ms stores 1,600,000, and UpdateWidget stops asking for weather until that
	        // time has passed.
	        editor.putLong("wNextRefresh"+appWidgetId, (new Date().getTime()) + (10*60000));
	        // Save the preferences
	        editor.commit();
	        return;
		}    		
		
    	// If connected, check for weather data		
		// Get states
        final SharedPreferences settings = context.getSharedPreferences("gTabSiMiClockWidget",Context.MODE_PRIVATE);
		
		// If widget, then display weather Data
    	boolean flagDisplayWeather	= settings.getBoolean("DisplayWeather"+appWidgetId, false) || layout == R.layout.gtabsimiclockcontainerweather;
    	int flagTypeWidget 	= settings.getInt("widgetType"+appWidgetId, 0);
		boolean flagDisplayDateAndTime 	= flagTypeWidget == 0;	
		
		// The weather-only container never shows the clock, whatever widgetType says.
		flagDisplayDateAndTime =  layout == R.layout.gtabsimiclockcontainerweather ? false : flagDisplayDateAndTime ;


		// Weather is fetched only for the 4x1 layout or the weather container, matching the
		// layouts where UpdateWidget draws the weather panel.
		if (flagDisplayWeather && (layout==R.layout.gtabsimiclock4x1 || layout==R.layout.gtabsimiclockcontainerweather))
		{
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Declare views
			RemoteViews views = null;
			
			// The container chosen here must match the one UpdateWidget uses, because
			// partiallyUpdateAppWidget merges into the existing view tree.
			if (flagDisplayDateAndTime)
			{
				views = new RemoteViews(context.getPackageName(), R.layout.gtabsimiclockcontainer);
			} else {
				views = new RemoteViews(context.getPackageName(), R.layout.gtabsimiclockcontainernoclock);				
			}
			// Assign default value
			views.setTextViewText(R.id.tvCTemp,"--");
			// This pushes a placeholder "--" temperature into the shown widget before the fetch
			// starts. The fetch threads send an "updateView" broadcast once data is saved.
			appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
			// The boolean saved per widget chooses between a position lookup and the stored
			// location id.
			boolean wLocationAware	= settings.getBoolean("wLocationAware"+appWidgetId, false);
			if (wLocationAware)
			{
				getWeatherDataLocationAware(context,appWidgetId );
			} else {
				getWeatherDataFixed(context, appWidgetId);		
			}
		}
	}
    
    /**
     * Attaches a click PendingIntent to each tap area according to its stored action type. An
     * action type with no matching case leaves that area without a new click handler.
     */
    static void BuildLauncher(Context context,int appWidgetId, RemoteViews views, int layout)
    {
    	//////////////////////////////////////
		// Build Launcher
    	//////////////////////////////////////
    	// Get states
        final SharedPreferences settings = context.getSharedPreferences("gTabSiMiClockWidget",Context.MODE_PRIVATE);
        // The four action types all default to 0, the quick menu. The folder cases read their
        // folder ID from the same LaunchCName key that the app-launch case uses for the class
        // name.
        final int widgetType = settings.getInt("widgetType"+appWidgetId, 0);
    	final int flagActionType_Left = settings.getInt("LaunchActionLeft"+appWidgetId, 0);
    	final int flagActionType_Right = settings.getInt("LaunchActionRight"+appWidgetId, 0);
    	final int flagActionType_Weather = settings.getInt("LaunchActionWeather"+appWidgetId, 0);
    	final int flagActionType_Battery = settings.getInt("LaunchActionBattery"+appWidgetId, 0);

		// These mirror the flags in UpdateWidget, so the click targets only exist for panels that
		// are actually drawn.
		boolean flagDisplayWeather	= settings.getBoolean("DisplayWeather"+appWidgetId, false) || layout == R.layout.gtabsimiclockcontainerweather;
   		boolean flagDisplayBattery	= settings.getBoolean("DisplayBattery"+appWidgetId, false)|| layout == R.layout.gtabsimiclockcontainerbattery;

    	
    	// Set on tap click for right and left
		if (widgetType==0) {
			// The left and right tap areas belong to the clock, so they are only wired when
			// widgetType is 0.
			switch (flagActionType_Left)
				{
				case 0: // Tap Launcher
				// default is quick menu 
					if (Tools.isIntentAvailable(context, "com.th.android.widget.gTabsimiClock","com.th.android.widget.gTabsimiClock.TapLauncher"))	{
						// Source 0 marks the left tap for the quick menu.
						views.setOnClickPendingIntent(R.id.btnLeftTap, makeQuickMenuPendingIntent(context,appWidgetId, "com.th.android.widget.gTabsimiClock", "com.th.android.widget.gTabsimiClock.TapLauncher",0));
					} else {
						views.setOnClickPendingIntent(R.id.btnLeftTap, makeConfigPendingIntent(context,appWidgetId));
					}
					break;
				case 1: //Launch 1
					
					// An empty package or class name, the default, is expected to fail the
					// availability check and fall back to settings.
					final String launchCName_Left1 	= settings.getString("LaunchCNameLeft1"+appWidgetId, "");
					final String launchPName_Left1 	= settings.getString("LaunchPNameLeft1"+appWidgetId, "");	
						// Build launcher
						if (Tools.isIntentAvailable(context, launchPName_Left1, launchCName_Left1)) {
							views.setOnClickPendingIntent(R.id.btnLeftTap, makeExecutePendingIntent(context,appWidgetId, launchPName_Left1,launchCName_Left1));
						} else {
							views.setOnClickPendingIntent(R.id.btnLeftTap, makeConfigPendingIntent(context,appWidgetId));				
						}
					break;
					
				case 3:
					// Long.valueOf needs a numeric string; "-1" is the default and leads to the
					// settings fallback inside makeSiMiFolderIntent.
					views.setOnClickPendingIntent(R.id.btnLeftTap, makeSiMiFolderIntent( context, appWidgetId, Long.valueOf(settings.getString("LaunchCNameLeft1"+appWidgetId, "-1"))));
					break;
				}		

		
			// Same layout as the left switch, with source 1 and the Right keys.
			switch (flagActionType_Right)	
				{
				case 0: // Tap Launcher
					if (Tools.isIntentAvailable(context, "com.th.android.widget.gTabsimiClock","com.th.android.widget.gTabsimiClock.TapLauncher"))	{
					views.setOnClickPendingIntent(R.id.btnRightTap, makeQuickMenuPendingIntent(context,appWidgetId, "com.th.android.widget.gTabsimiClock", "com.th.android.widget.gTabsimiClock.TapLauncher",1));
					} else {
						views.setOnClickPendingIntent(R.id.btnRightTap, makeConfigPendingIntent(context,appWidgetId));
					}				
					break;
				case 1: //Launch 1
					
					final String launchCName_Right1 	= settings.getString("LaunchCNameRight1"+appWidgetId, "");
					final String launchPName_Right1 	= settings.getString("LaunchPNameRight1"+appWidgetId, "");	
						// Build launcher
						if (Tools.isIntentAvailable(context, launchPName_Right1, launchCName_Right1)) {
							views.setOnClickPendingIntent(R.id.btnRightTap, makeExecutePendingIntent(context,appWidgetId, launchPName_Right1,launchCName_Right1));
						} else {
							views.setOnClickPendingIntent(R.id.btnRightTap, makeConfigPendingIntent(context,appWidgetId));				
						}
					break;
				case 3:
					views.setOnClickPendingIntent(R.id.btnRightTap, makeSiMiFolderIntent( context, appWidgetId, Long.valueOf(settings.getString("LaunchCNameRight1"+appWidgetId, "-1"))));
					break;
				
				}	
			

			
		}
		
		// weather
		if (flagDisplayWeather)
		{
			// For weather, case 2 refreshes in place and the folder action uses 4 instead of 3.
			switch (flagActionType_Weather)	
				{
				case 0: // Tap Launcher
					if (Tools.isIntentAvailable(context, "com.th.android.widget.gTabsimiClock","com.th.android.widget.gTabsimiClock.TapLauncher"))	{
					views.setOnClickPendingIntent(R.id.weather, makeQuickMenuPendingIntent(context,appWidgetId, "com.th.android.widget.gTabsimiClock", "com.th.android.widget.gTabsimiClock.TapLauncher",2));
					} else {
						views.setOnClickPendingIntent(R.id.weather, makeConfigPendingIntent(context,appWidgetId));
					}
					break;
				case 1: //Launch 1 
					
					final String launchCName_Weather1 	= settings.getString("LaunchCNameWeather1"+appWidgetId, "");
					final String launchPName_Weather1 	= settings.getString("LaunchPNameWeather1"+appWidgetId, "");	
						// Build launcher
						if (Tools.isIntentAvailable(context, launchPName_Weather1, launchCName_Weather1)) {
							views.setOnClickPendingIntent(R.id.weather, makeExecutePendingIntent(context,appWidgetId, launchPName_Weather1,launchCName_Weather1));
						} else {
							views.setOnClickPendingIntent(R.id.weather, makeConfigPendingIntent(context,appWidgetId));				
						}
					break;
				// The tap broadcasts "updateWeather" for this widget instead of opening an
				// activity.
				case 2: //Refresh only
					views.setOnClickPendingIntent(R.id.weather, makeSingleWidgetPendingIntent(context, appWidgetId, "updateWeather"));
					break;

				// Reads the folder ID stored under the weather class-name key.
				case 4:
					views.setOnClickPendingIntent(R.id.weather, makeSiMiFolderIntent( context, appWidgetId, Long.valueOf(settings.getString("LaunchCNameWeather1"+appWidgetId, "-1"))));
					break;
				
				}	
		} 
		
		//battery
		if (flagDisplayBattery)
		{
			// For battery, case 2 opens the battery info dialog; the other cases follow the
			// weather switch.
			switch (flagActionType_Battery)	
				{
				case 0: // Tap Launcher
					if (Tools.isIntentAvailable(context, "com.th.android.widget.gTabsimiClock","com.th.android.widget.gTabsimiClock.TapLauncher"))	{
					views.setOnClickPendingIntent(R.id.battery, makeQuickMenuPendingIntent(context,appWidgetId, "com.th.android.widget.gTabsimiClock", "com.th.android.widget.gTabsimiClock.TapLauncher",3));
					} else {
						views.setOnClickPendingIntent(R.id.battery, makeConfigPendingIntent(context,appWidgetId));
					}
					break;
				case 1: //Launch 1
					
					final String launchCName_Battery1 	= settings.getString("LaunchCNameBattery1"+appWidgetId, "");
					final String launchPName_Battery1 	= settings.getString("LaunchPNameBattery1"+appWidgetId, "");	
						// Build launcher
						if (Tools.isIntentAvailable(context, launchPName_Battery1, launchCName_Battery1)) {
							views.setOnClickPendingIntent(R.id.battery, makeExecutePendingIntent(context,appWidgetId, launchPName_Battery1,launchCName_Battery1));
						} else {
							views.setOnClickPendingIntent(R.id.battery, makeConfigPendingIntent(context,appWidgetId));				
						}
					break;
				// Opens the dialog for this widget id, built like the settings intent.
				case 2: //Battery info
					views.setOnClickPendingIntent(R.id.battery, makeBatteryInfoPendingIntent(context, appWidgetId));
					break;

				case 4:
					views.setOnClickPendingIntent(R.id.battery, makeSiMiFolderIntent( context, appWidgetId, Long.valueOf(settings.getString("LaunchCNameBattery1"+appWidgetId, "-1"))));
					break;
				
				}	
		} 
    }
	
	/**
	 * Rebuilds the whole widget from settings: container, clock, date, weather and battery panels,
	 * background, and finally the click actions. It ends with one full updateAppWidget call.
	 */
	static void UpdateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, int layout)
{	// Draw the widget
		
		// Get states
        final SharedPreferences settings = context.getSharedPreferences("gTabSiMiClockWidget",Context.MODE_PRIVATE);
        // Only widgetType 0 shows the clock, and the weather or battery container layouts override
        // it below.
        int flagTypeWidget 	= settings.getInt("widgetType"+appWidgetId, 0);
		boolean flagDisplayDateAndTime 	= flagTypeWidget == 0;
		
		final boolean flagWeakOfYear	= settings.getBoolean("WeakOfYear"+appWidgetId, true);
    	final boolean flagDisplayDate	= settings.getBoolean("DisplayDate"+appWidgetId, true);
	
	    // Get date format
		final String flagDateformat = settings.getString("DateFormat"+appWidgetId, "EEEE, MMMM dd");
    	final Boolean flagDateUserFormat	= settings.getBoolean("DateFormatUser"+appWidgetId, true);
    	// The sizes are stored as floats in the units that TextView.setTextSize expects; the
    	// defaults are 10 for the date and 46 for the time.
    	final float flagDateSize = settings.getFloat("DateSize"+appWidgetId, 10);
    	final float flagTimeSize = settings.getFloat("TimeSize"+appWidgetId, 46);


    	// Get Colors
    	final int bgColor 	= settings.getInt("BgColor"+appWidgetId, Color.argb(200, 0, 0, 0));
        final int tcColor 	= settings.getInt("TcColor"+appWidgetId, Color.argb(255, 255, 255, 255));
        // The date, AM/PM and divider colors fall back to the main text color when they have not
        // been set.
        final int tcColorDate 	= settings.getInt("TcColorDate"+appWidgetId, tcColor);
        final int tcColorAmPm 	= settings.getInt("cColorAmPm"+appWidgetId, tcColor);
        final int divColor 	= settings.getInt("DivColor"+appWidgetId, tcColor);

		// If widget, then display weather Data
       	boolean flagDisplayWeather	= settings.getBoolean("DisplayWeather"+appWidgetId, false) || layout == R.layout.gtabsimiclockcontainerweather ;
       	boolean flagDisplayBattery	= settings.getBoolean("DisplayBattery"+appWidgetId, false) || layout == R.layout.gtabsimiclockcontainerbattery; 

		
    	// Both single-panel containers hide the clock, so they use the noclock container and skip
    	// the time and date drawing.
    	flagDisplayDateAndTime = (layout == R.layout.gtabsimiclockcontainerweather || layout == R.layout.gtabsimiclockcontainerbattery) ? false : flagDisplayDateAndTime ;
	    	
    	// Declare views
		RemoteViews views = null;
		
		if (flagDisplayDateAndTime)
		{
			views = new RemoteViews(context.getPackageName(), R.layout.gtabsimiclockcontainer);
		} else {
			views = new RemoteViews(context.getPackageName(), R.layout.gtabsimiclockcontainernoclock);
		}
		//////////////////////////////////////
		// Apply Date and time format
		//////////////////////////////////////
		views.removeAllViews(R.id.llContainer);
		// Both containers are cleared before new children are added, so reapplying the views onto
		// an already built widget does not stack a second copy.
		views.removeAllViews(R.id.llBGContainer);
		
		// Dummy Data
		RemoteViews bviews = new RemoteViews(context.getPackageName(), R.layout.gtabsimiclockbgdata);
		// The background data layout provides the image view that receives the background color
		// bitmap later.
		views.addView(R.id.llBGContainer, bviews);
		
		if (flagDisplayDateAndTime)
		{
			RemoteViews tviews = new RemoteViews(context.getPackageName(), R.layout.gtabsimiclockdata);
			// The data layout added here holds llContainerData, so the weather and battery panels
			// can only be added after this step.
			views.addView(R.id.llContainer, tviews);
			
			// Correct manually hour field
		    final int flagWidthHour = settings.getInt("HourWidth"+appWidgetId, 120);
			// The hour field width comes from settings with a default of 120 and is applied
			// through setWidth.
			views.setInt(R.id.tvHour, "setWidth", flagWidthHour);
		} else {
			RemoteViews tviews = new RemoteViews(context.getPackageName(), R.layout.gtabsimiclockdatanoclock);
			views.addView(R.id.llContainer, tviews);
		}
	    
		
	    ////////////////////////////////////////////////////////
    	// Add weather
        ////////////////////////////////////////////////////////
		if (flagDisplayWeather && (layout==R.layout.gtabsimiclock4x1 || layout==R.layout.gtabsimiclockcontainerweather))
		{
	    	// The weather text and icon colors default to the main text color.
	    	final boolean flagShowCity 	= settings.getBoolean("DisplayWeatherLocation"+appWidgetId, false);
           	final int flagColorText = settings.getInt("wTColor"+appWidgetId, tcColor);
           	int flagColorWeather = settings.getInt("wWColor"+appWidgetId, tcColor);
		
	       	// Add in the weather layout
	       	RemoteViews weatherView = new RemoteViews(context.getPackageName(), R.layout.weatherlayout);
           	// The panel is added before its text and image are set; this order does not change
           	// what the panel finally shows.
           	views.addView(R.id.llContainerData, weatherView);
			weatherView.setTextColor(R.id.tvCTemp, flagColorText);
    		weatherView.setTextColor(R.id.tvTempRange, flagColorText);  		
    		weatherView.setTextColor(R.id.tvWLocation, flagColorText);  		

			String wCurrentCity				= settings.getString("wCurrentCity"+appWidgetId, "");
        	String wCurrent					= settings.getString("wCurrent"+appWidgetId, ""); 
        	String wCurrentTemp			= settings.getString("wCurrentTemp"+appWidgetId, "--");
    		String wCurrentTempHigh	 	= settings.getString("wCurrentTempHigh"+appWidgetId, "--");
    		String wCurrentTempLow			= settings.getString("wCurrentTempLow"+appWidgetId, "--");
    		// 0 means no refresh time was ever stored, which makes a refresh due at once.
    		final long wNextRefresh			= settings.getLong("wNextRefresh"+appWidgetId, 0);
    		final int wInterval	= settings.getInt("wInterval"+appWidgetId, 0);
    		
    		// Picks the icon for the stored condition and tints it; if tinting fails, the image
    		// view keeps whatever it already has.
    		Bitmap dummyBitmap = tintBitmapResource(context,(new YahooWeatherAPI(context)).getCurrentImageId(wCurrent), flagColorWeather);
    		if (dummyBitmap!=null) {
    			weatherView.setImageViewBitmap(R.id.weatherImg,dummyBitmap);
    		}		
			
    		// Adds a degree sign to each value, so missing data shows as "--°" and "--°/--°".
    		weatherView.setTextViewText(R.id.tvCTemp,wCurrentTemp+'\u00B0');
    		weatherView.setTextViewText(R.id.tvTempRange,wCurrentTempHigh+'\u00B0'+"/"+wCurrentTempLow+'\u00B0' );  		
    
    		if ( flagShowCity )
    		{
    			weatherView.setTextViewText(R.id.tvWLocation,wCurrentCity);
    		}
    		
    		// Request a weather refresh when due
    		if (wInterval != 0) {
				// A refresh is requested only when an interval is set and the stored time has
				// passed. For example, with interval 3 and wNextRefresh 0, the first redraw
				// already triggers it.
				if (wNextRefresh<new Date().getTime())
				{
					Intent SendUpdate = makeSingleWidgetIntent(context,appWidgetId, "updateWeather");				
					context.sendBroadcast(SendUpdate);		
				}
    		}
    	}
    	
    	
    	
    	////////////////////////////////////////////////////////
    	// Add Battery level
        ////////////////////////////////////////////////////////
		if (flagDisplayBattery)
		{
	    	// The battery text and icon colors default to the main text color.
	    	final int flagColorText = settings.getInt("bTColor"+appWidgetId, tcColor);
	    	final int flagColorBattery = settings.getInt("bSColor"+appWidgetId, tcColor);			
		
	    	// Get Battery level
	        final int level = settings.getInt("LEVEL", 0); 
	        // The level is read from one "LEVEL" key that has no widget id, so all widgets show
	        // the same value; the default is 0.
	        String txtlevel = String.valueOf(level);
	        // Exactly 100 is shown as "F" to keep the text short; every other value is shown as
	        // its number.
	        if (txtlevel.equals("100")) {
	        	txtlevel = "F";
	        }
	       	// Add in the battery layout
	       	final RemoteViews batteryView = new RemoteViews(context.getPackageName(), R.layout.batterylayout);
           	views.addView(R.id.llContainerData, batteryView);
        	views.setTextColor(R.id.tvbattery, flagColorText);
	    	views.setTextViewText(R.id.tvbattery, txtlevel);
			try {				
				// Chooses one of the 5-step icons, for example bat75 for a level of 73, and tints
				// it with the battery color.
				int iconp = getBatteryIconId(level);
				Bitmap dummyBitmap = tintBitmapResource(context,iconp, flagColorBattery);
					if (dummyBitmap!=null) {
					batteryView.setImageViewBitmap(R.id.batteryImg,dummyBitmap);
					}
			}
			catch(IllegalArgumentException e) {	// Do not display the icon
			}
			catch(SecurityException se) {	// Do not display the icon
			}
	    }
	    
		
    	// The background color, by default black at alpha 200, is drawn into a 2x2 bitmap.
    	Bitmap dummyBitmap = BuildBackground(bgColor);
    	if (dummyBitmap != null) {
    		views.setImageViewBitmap(R.id.ImgBackground,dummyBitmap);
    	}

        
		// The divider, the time colors and the text all exist only in the clock data layout, so
		// this whole block is skipped for clockless layouts.
		if (flagDisplayDateAndTime)
        {
	        // Add Line
	        dummyBitmap = BuildBackground(divColor);
	    	if (dummyBitmap != null) {
	    		views.setImageViewBitmap(R.id.llLine,dummyBitmap);
	    	}


			
        	views.setTextColor(R.id.tvHour, tcColor);
        	views.setTextColor(R.id.tvMinutes, tcColor);
        	views.setTextColor(R.id.tvAmPm, tcColorAmPm);
        	views.setTextColor(R.id.tvDate, tcColorDate);
	    	
	        // Display Hour and minutes
        	final int flagTimeFormat	= settings.getInt("TimeFormat"+appWidgetId, 1);
        	
	        // TimeFormat 1, the default, follows the system 12/24-hour setting; any other value
	        // uses the user's own patterns.
	        if (flagTimeFormat==1)
	        {      
	        	// "kk" gives hours 1 to 24, while "hh" gives 1 to 12 and comes with the AM/PM
	        	// marker.
	        	if (DateFormat.is24HourFormat(context))
		        {
	        		// 24 hours format
		        	views.setTextViewText(R.id.tvHour,DateFormat.format("kk", new Date()));
			    	views.setTextViewText(R.id.tvMinutes,DateFormat.format("mm", new Date()));
		        } else {
		        	// 12 hours format
		        	views.setTextViewText(R.id.tvHour,DateFormat.format("hh", new Date()));
			    	views.setTextViewText(R.id.tvMinutes,DateFormat.format("mm", new Date()));
	        		// The AM/PM marker is set in upper case.
	        		views.setTextViewText(R.id.tvAmPm,((String)DateFormat.format("aa", new Date())).toUpperCase());
		        }
	        } else {
	        	// no defaut values do user format
	        	final String flagTimeFormatHours	= settings.getString("TimeFormatHours"+appWidgetId, "HH");
	        	final String flagTimeFormatMinutes	= settings.getString("TimeFormatMinutes"+appWidgetId, "mm");
	        	final Boolean flagTimeFormatShowAmPm	= settings.getBoolean("TimeFormatShowAmPm"+appWidgetId, false);
	        	// The user patterns go through SimpleDateFormat, so an invalid pattern shows as
	        	// empty text instead of throwing.
	        	views.setTextViewText(R.id.tvHour,getDateText(flagTimeFormatHours, true));
		    	views.setTextViewText(R.id.tvMinutes,getDateText(flagTimeFormatMinutes, true));
        		views.setTextViewText(R.id.tvAmPm,((String)DateFormat.format("aa", new Date())).toUpperCase());
        		// The AM/PM text is always filled in here, and this flag only toggles whether it
        		// is visible.
        		if (!flagTimeFormatShowAmPm) {
        			views.setViewVisibility(R.id.tvAmPm, View.GONE);
        		} else {
        			views.setViewVisibility(R.id.tvAmPm, View.VISIBLE);
        		}
	        }
	        
	        // Apply size to text
			views.setFloat(R.id.tvHour, "setTextSize", flagTimeSize);
			views.setFloat(R.id.tvMinutes, "setTextSize", flagTimeSize);

	        
	        // Draw Date alone
		    String dateStringCW = "";
		    // The AM/PM size is set together with the date size, so it follows the date setting.
		    if (flagDisplayDate)
		    {
		    	if (flagWeakOfYear) {
			    	// "w" is the week number for the default locale; for example, week 10 appends
			    	// " (10)" after the date.
			    	SimpleDateFormat formatter = new SimpleDateFormat("w"); 
			    	Date currentTime = new Date();
			    	dateStringCW = " ("+formatter.format(currentTime)+")";
			    }
		       // The user format flag decides which pattern system reads DateFormat, whose default
		       // is "EEEE, MMMM dd".
		       String dateString = getDateText(flagDateformat,flagDateUserFormat);
		       dateString = dateString+dateStringCW;
		       views.setTextViewText(R.id.tvDate, dateString);
				views.setFloat(R.id.tvAmPm, "setTextSize", flagDateSize);
				views.setFloat(R.id.tvDate, "setTextSize", flagDateSize);
		    } else {
		       // When the date is turned off, the text is cleared but the date view keeps its size
		       // and visibility.
		       views.setTextViewText(R.id.tvDate, "");
		    }
		}

           
			    
    	// Attach Actions
        
 		BuildLauncher(context,appWidgetId, views, layout);
        
  	    // Update the UI Mode
        appWidgetManager.updateAppWidget(appWidgetId, views);
    
	}

}
