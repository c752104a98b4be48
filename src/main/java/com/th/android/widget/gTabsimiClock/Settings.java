/*
 * Lets the user configure one home-screen widget instance. Each choice is kept in fields, mirrored
 * in a live preview, and written to shared preferences only when OK is pressed. onCreate sets a
 * cancelled result, finds the views, wires the listeners and loads the stored values for the
 * widget id. It then hides the groups that do not apply to the widget's layout and records a
 * widget type. Colour, custom date, custom time, launcher, weather and battery choices go through
 * sub-activities whose results return via onActivityResult, while presets and sizes are edited in
 * place. Every preference key is a fixed name with the widget id appended, and an options menu
 * backs up or restores these keys through a file on external storage.
 */
package com.th.android.widget.gTabsimiClock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.th.android.widget.gTabsimiClock.classes.PreferenceBackupHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The fields prefixed flag are the working copy of the settings. The preview methods read them,
 * and only SaveSettings persists them, so leaving through Cancel or Back discards every edit made
 * here.
 */
public class Settings extends Activity{
	/**
	 * Suffixes every preference key and is passed to the sub-screens. It keeps the int default 0
	 * when the launch intent has no extras, and becomes INVALID_APPWIDGET_ID when extras exist
	 * without the id.
	 */
	private int appWidgetId;
	
	/**
	 * Set from the widget's initial layout in onCreate, saved under widgetType plus the id, and
	 * passed to the launcher, weather and battery screens.
	 */
	private int widgetType = 0;  // 0 = clock; 1 = battery; 2 = weather
	
	// alle Elemente zur Anzeige
	private TextView tvHour;
	private TextView tvAmPm;
	private TextView tvMinutes;
	private TextView tvDate;
	
	/**
	 * Preview container and divider strip; UpdatePreviewColor paints their backgrounds with the
	 * background and divider colours.
	 */
	private LinearLayout llContainer;
	private LinearLayout llLine;
	
	/**
	 * Clickable rows used as buttons; InitListener attaches their handlers.
	 */
	private LinearLayout btnCancel;
	private LinearLayout btnOk;
	private LinearLayout btnAbout;

	private LinearLayout llflagColorDivider;
	private LinearLayout llflagColorBackground;
	private LinearLayout llflagColorText;
	private LinearLayout llflagColorTextDate;
	private LinearLayout llflagColorTextAmPm;
	private LinearLayout llflagShowDate;
	private LinearLayout llflagShowWeek;

	/**
	 * Checkbox images switched between the on and off drawables so they mirror flagShowDate and
	 * flagShowWeek.
	 */
	private ImageView llflagShowDateCb;
	private ImageView llflagShowWeekCb;
	private LinearLayout llflagDateFormat;
	private LinearLayout llflagTimeFormat;
	/**
	 * Hidden in onCreate unless the widget uses the 4x1 clock layout or the weather container
	 * layout.
	 */
	private LinearLayout llflagWeatherSettings;
	
	private LinearLayout llflagLauncherSettings;
	private LinearLayout llflagBatterySettings;
	
	private TextView tvflagDateFormatText;
	private TextView tvflagTimeFormatText;
	
	/**
	 * Each TextWatcher parses its editor into flagTextSize, flagTextSizeTime or flagWidthHour on
	 * every change.
	 */
	private EditText   edflagTextSizeEdit;
	private EditText   edflagTextSizeTimeEdit;
	private EditText   edflagWidthHourEdit;

	// Group
	private LinearLayout groupDate;
	/**
	 * Whole form sections that onCreate hides for battery and weather widgets, together with the
	 * preview.
	 */
	private LinearLayout groupTime;
	private LinearLayout groupWeather;
	private LinearLayout groupBattery;
	private LinearLayout groupPreview;
	
	
	// Flags
	final int      selDivColor   = 90;
	/**
	 * Request codes for startActivityForResult, matched by the switch in onActivityResult. Each
	 * code needs a distinct value, or two results would land in the same case.
	 */
	final int      selBGColor    = 100;
	final int      selTColor     = 110;
	final int      selTColorDate = 115;
	final int      setWeather    = 140;
	
	final int	   setLauncher   = 170;
	
	final int      setDateFormat = 180;
	final int      setTimeFormat = 190;
	final int      selColorAmPm  = 200;
	
	/**
	 * Defaults here match the fallbacks in LoadSettings, which overwrites them with the stored
	 * values.
	 */
	private boolean  flagShowDate = true;
	private boolean  flagShowWeek = true;
	private String   flagDateFormat = "EEEE, MMMM dd";
	/**
	 * True when flagDateFormat came from the custom date screen, false when it was picked from the
	 * preset list.
	 */
	private boolean  flagDateUserFormat = true;
	private float    flagTextSize = 10;

	private int      flagBgColor = Color.parseColor("#D1000000"); 
	private int      flagTColor  = Color.parseColor("#FFFFFFFF");
	private int      flagDivColor = Color.parseColor("#FFFFFFFF");
	private int      flagTColorDate  = Color.parseColor("#FFFFFFFF");
	private int      flagColorAmPm = Color.parseColor("#FFFFFFFF");

	/**
	 * The hour width goes to TextView.setWidth in pixels, and the time size goes to setTextSize,
	 * which takes scaled pixels.
	 */
	private int      flagWidthHour = 120;
	private float    flagTextSizeTime = 46;
	
	/**
	 * Index into R.array.timeFormats. 0 marks the custom hour and minute patterns held in the next
	 * three fields, and 1 follows the device 12/24-hour setting in the preview. LoadSettings
	 * indexes the array with this value, so a stored value must lie inside the array.
	 */
	private int      flagTimeFormat = 1;    
	private String   flagTimeFormatHours = "HH";
	private String   flagTimeFormatMinutes = "mm";
    private Boolean  flagTimeFormatShowAmPm = false;
	
	
	/*
	 * Get a formated Datetext
	 */
	private String getDateText (String DateFormat)
	{
		// Formats the current time with a SimpleDateFormat pattern; for example, "HH" at 14:05
		// gives "14". An invalid pattern makes the constructor throw IllegalArgumentException. The
		// result is then the exception message, or the fixed error text when the message is null,
		// so callers always get a string to display.
		String dateString="";
		try
		{
		    SimpleDateFormat formatter = new SimpleDateFormat(DateFormat);
		    Date currentDate = new Date();
		    dateString = formatter.format(currentDate);
		}
		catch(IllegalArgumentException e)
		{
		    dateString="Error parsing format! ";
			String err = e.getMessage();
		    if(err!=null)dateString=err;
		}
		return dateString;
	}

	/**
	 * The steps run in a set order. First comes a cancelled result, then views, listeners and
	 * stored values, and finally the layout checks, which need the group views already found.
	 */
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.settings);
	    
	    // Get Intent and set result cancel for 
	    // cancel via back botton
	    Intent launchIntent = getIntent(); 
	    // With extras present but no id key, the id becomes INVALID_APPWIDGET_ID, and every key is
	    // then written with that number.
	    Bundle extras = launchIntent.getExtras();
        if (extras != null)
        	appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

         // The cancelled result is set up front, so leaving by Back or Cancel tells the widget
         // host the configuration was abandoned. Only the OK handler replaces it with RESULT_OK.
         Intent cancelResultValue = new Intent();
         cancelResultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
         setResult(RESULT_CANCELED, cancelResultValue);
        
         // InitView must run before InitListener, because listeners attach to the views it finds.
         // Both must precede LoadSettings, which writes the checkbox images, labels and editor
         // texts.
         InitView();
         InitListener();

         LoadSettings();
	 
      // The provider info tells which layout this widget id uses. When it is null, for example for
      // an unknown id, every group stays visible and widgetType keeps 0.
      AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
      AppWidgetProviderInfo awInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
      if (awInfo!=null) 
      {
    	  
          // Layouts other than the 4x1 clock and the weather container show no weather, so the
          // weather button is swapped for the flagWeatherInfo panel.
          if( (awInfo.initialLayout != R.layout.gtabsimiclock4x1) && (awInfo.initialLayout != R.layout.gtabsimiclockcontainerweather) )
          {
         	 llflagWeatherSettings.setVisibility(LinearLayout.GONE);
         	 LinearLayout ll = (LinearLayout)findViewById(R.id.flagWeatherInfo);
         	 ll.setVisibility(LinearLayout.VISIBLE);
          }
          // A battery widget keeps only the battery group among the groups, and the preview is
          // hidden too. widgetType 1 is then saved and passed to the sub-screens.
          if( (awInfo.initialLayout == R.layout.gtabsimiclockcontainerbattery) )
          {
        	  groupDate.setVisibility(LinearLayout.GONE);
        	  groupTime.setVisibility(LinearLayout.GONE);
        	  groupWeather.setVisibility(LinearLayout.GONE);
        	  groupPreview.setVisibility(LinearLayout.GONE);
        	  
        	  widgetType = 1;
          }
          // The weather container also passed the check above, so its weather button stays
          // visible. Here the battery group is hidden instead, and widgetType becomes 2.
          if( (awInfo.initialLayout == R.layout.gtabsimiclockcontainerweather) )
          {
        	  groupDate.setVisibility(LinearLayout.GONE);
        	  groupTime.setVisibility(LinearLayout.GONE);
        	  groupBattery.setVisibility(LinearLayout.GONE);
        	  groupPreview.setVisibility(LinearLayout.GONE);
        	  
        	  widgetType = 2;
          }
   }
	  }
	
	/*
	* Load settings
	*/
	private void LoadSettings()
	{  
        // Reads each setting for this widget id from the private preference file and falls back to
        // the same defaults as the field initialisers. It then refreshes the checkbox images,
        // labels, editors and preview. The divider colour falls back to the just-loaded text
        // colour rather than to a fixed white.
        SharedPreferences settings = getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
        
        flagBgColor = settings.getInt("BgColor" + appWidgetId, Color.parseColor("#D1000000"));
        flagTColor  = settings.getInt("TcColor" + appWidgetId, Color.parseColor("#FFFFFFFF"));
        flagTColorDate  = settings.getInt("TcColorDate" + appWidgetId, Color.parseColor("#FFFFFFFF"));
        flagDivColor  = settings.getInt("DivColor" + appWidgetId, flagTColor);
        
        flagColorAmPm = settings.getInt("cColorAmPm" + appWidgetId, Color.parseColor("#FFFFFFFF"));
        
        flagShowDate = settings.getBoolean("DisplayDate"+ appWidgetId, true);
        flagShowWeek = settings.getBoolean("WeakOfYear"+ appWidgetId, true);
        
        flagDateFormat = settings.getString("DateFormat" + appWidgetId, "EEEE, MMMM dd"); 
        flagTextSize = settings.getFloat("DateSize"+ appWidgetId, 10);
        
        flagTextSizeTime = settings.getFloat("TimeSize"+ appWidgetId, 46);
        
        flagTimeFormat = settings.getInt("TimeFormat" + appWidgetId, 1);
    	flagTimeFormatHours = settings.getString("TimeFormatHours" + appWidgetId, "HH");
    	flagTimeFormatMinutes = settings.getString("TimeFormatMinutes" + appWidgetId, "mm");
    	flagTimeFormatShowAmPm =settings.getBoolean("TimeFormatShowAmPm" + appWidgetId, false);
        
        flagDateUserFormat = settings.getBoolean("DateFormatUser" + appWidgetId, true);
        
        flagWidthHour = settings.getInt("HourWidth" + appWidgetId, 120);
        
        if(flagShowDate)
            llflagShowDateCb.setImageResource(R.drawable.settingsbtncheckboxon);
        else
            llflagShowDateCb.setImageResource(R.drawable.settingsbtncheckboxoff);
        if(flagShowWeek)
            llflagShowWeekCb.setImageResource(R.drawable.settingsbtncheckboxon);
        else
            llflagShowWeekCb.setImageResource(R.drawable.settingsbtncheckboxoff);
        
        tvflagDateFormatText.setText(getDateText(flagDateFormat));
        
        // Setting these texts fires the TextWatchers from InitListener, which parse them back. A
        // stored 10.5 therefore shows as "10" and also leaves flagTextSize at 10.
        edflagTextSizeEdit.setText(String.valueOf((int)flagTextSize));
        edflagTextSizeTimeEdit.setText(String.valueOf((int)flagTextSizeTime));
        edflagWidthHourEdit.setText(String.valueOf(flagWidthHour));
        
        String[] timeFormats = getResources().getStringArray(R.array.timeFormats); 
        // Index 0 shows the first array entry, the same entry that opens the custom time screen in
        // CreateSelectTimeFormat.
        tvflagTimeFormatText.setText(timeFormats[flagTimeFormat]);
        
        // Redrawn only after every field is loaded, because both methods read nothing but the flag
        // fields.
        UpdatePreviewData();
        UpdatePreviewColor();
	}
	
	/*
	 * Store current settings
	 */
	private void SaveSettings()
	{
	  // Writes every working value under this widget's keys, including widgetType, which
	  // LoadSettings never reads back. commit writes synchronously, so the values are stored
	  // before the OK handler sends its update broadcast.
	  SharedPreferences settings = getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
	  SharedPreferences.Editor editor = settings.edit();
	  
      editor.putInt("widgetType" + appWidgetId, widgetType);
      
	  editor.putInt("BgColor" + appWidgetId, flagBgColor);
	  editor.putInt("TcColor" + appWidgetId, flagTColor);
      editor.putInt("TcColorDate" + appWidgetId, flagTColorDate);
      editor.putInt("DivColor" + appWidgetId, flagDivColor);

      editor.putBoolean("WeakOfYear" + appWidgetId, flagShowWeek);
      editor.putBoolean("DisplayDate" + appWidgetId, flagShowDate);

      editor.putString("DateFormat" + appWidgetId, flagDateFormat);
      editor.putFloat("DateSize" + appWidgetId, flagTextSize);

      editor.putFloat("TimeSize" + appWidgetId, flagTextSizeTime);
      
      editor.putInt("TimeFormat" + appWidgetId, flagTimeFormat);
      editor.putString("TimeFormatHours" + appWidgetId, flagTimeFormatHours);
      editor.putString("TimeFormatMinutes" + appWidgetId, flagTimeFormatMinutes);
      editor.putBoolean("TimeFormatShowAmPm" + appWidgetId, flagTimeFormatShowAmPm);
      
      editor.putBoolean("DateFormatUser" + appWidgetId, flagDateUserFormat);
      editor.putInt("HourWidth" + appWidgetId, flagWidthHour);
      
      editor.putInt("cColorAmPm" + appWidgetId, flagColorAmPm);
      
      editor.commit();
	}
	
	/*
	 * Initialise all view elements
	 */
    private void InitView()
    {
    	  // Resets a few flags before LoadSettings overwrites them. The preview is drawn right
    	  // after its six views are found and before the rest, because UpdatePreviewData and
    	  // UpdatePreviewColor touch only these six.
    	  flagShowDate = true;
          flagShowWeek = true;
          flagBgColor = Color.parseColor("#D1000000"); 
          flagTColor  = Color.parseColor("#FFFFFFFF");
          flagTColorDate  = Color.parseColor("#FFFFFFFF");
          flagDivColor  = Color.parseColor("#FFFFFFFF");
    	
		  tvHour = (TextView)findViewById(R.id.tvHour);
		  tvAmPm = (TextView)findViewById(R.id.tvAmPm);
		  tvMinutes = (TextView)findViewById(R.id.tvMinutes);
		  tvDate = (TextView)findViewById(R.id.tvDate);

		  llContainer = (LinearLayout)findViewById(R.id.llContainer);
		  llLine = (LinearLayout)findViewById(R.id.llLine);
      
          // At this point the preview shows the field defaults; LoadSettings redraws it with the
          // stored values.
          UpdatePreviewData();
          UpdatePreviewColor();

          btnCancel = (LinearLayout)findViewById(R.id.btnCancel);
          btnOk = (LinearLayout)findViewById(R.id.btnOk);
          btnAbout = (LinearLayout)findViewById(R.id.btnAbout);
          
          llflagColorDivider = (LinearLayout)findViewById(R.id.flagColorDivider);
          llflagColorBackground = (LinearLayout)findViewById(R.id.flagColorBackground);
          llflagColorText = (LinearLayout)findViewById(R.id.flagColorText);
          llflagColorTextDate = (LinearLayout)findViewById(R.id.flagColorTextDate);
          llflagShowDate = (LinearLayout)findViewById(R.id.flagShowDate);
          llflagShowWeek = (LinearLayout)findViewById(R.id.flagShowWeek);

          llflagShowDateCb = (ImageView)findViewById(R.id.flagShowDateCb);
          llflagShowWeekCb = (ImageView)findViewById(R.id.flagShowWeekCb);
          
          llflagDateFormat = (LinearLayout)findViewById(R.id.flagDateFormat);
          tvflagDateFormatText = (TextView)findViewById(R.id.flagDateFormatText);
          
          edflagTextSizeEdit = (EditText)findViewById(R.id.flagTextSizeEdit);
          edflagTextSizeTimeEdit = (EditText)findViewById(R.id.flagTextSizeTimeEdit);
          
          llflagTimeFormat = (LinearLayout)findViewById(R.id.flagTimeFormat);
          tvflagTimeFormatText = (TextView)findViewById(R.id.flagTimeFormatText);
          
          llflagWeatherSettings = (LinearLayout)findViewById(R.id.flagWeatherSettings);
          llflagLauncherSettings = (LinearLayout)findViewById(R.id.flagLauncherSettings);

          edflagWidthHourEdit = (EditText)findViewById(R.id.flagWidthHourEdit);
          
          llflagBatterySettings = (LinearLayout)findViewById(R.id.flagBatterySettings);
          
          llflagColorTextAmPm = (LinearLayout)findViewById(R.id.flagColorAmPm);
          
          //Group
          groupDate = (LinearLayout)findViewById(R.id.groupDate);
          groupTime = (LinearLayout)findViewById(R.id.groupTime);
          groupWeather = (LinearLayout)findViewById(R.id.groupWeather);
          groupBattery = (LinearLayout)findViewById(R.id.groupBattery);
          groupPreview = (LinearLayout)findViewById(R.id.groupPreview);
    }
	
	/*
	 * Initialise all listener
	*/
    private void InitListener()
    {
         // Show Date CheckBox
         llflagShowDate.setOnClickListener(new View.OnClickListener() {
   		 // Each click flips flagShowDate, swaps the checkbox drawable to match and rebuilds the
   		 // preview text. Nothing is stored until OK.
   		 public void onClick(View v) {
               if(flagShowDate)
               {
   	    	   flagShowDate = false;
   	    	   llflagShowDateCb.setImageResource(R.drawable.settingsbtncheckboxoff);
               }
               else
               {
   	               flagShowDate = true;
   	               llflagShowDateCb.setImageResource(R.drawable.settingsbtncheckboxon);
               }
               UpdatePreviewData();
   	 }});
         
         // Show Week CheckBox
         llflagShowWeek.setOnClickListener(new View.OnClickListener() {
       		 // Same toggle for the week number. It only changes the preview while the date is
       		 // shown, because UpdatePreviewData appends the week inside the flagShowDate branch.
       		 public void onClick(View v) {
                   if(flagShowWeek)
                   {
       	    	   flagShowWeek = false;
       	    	   llflagShowWeekCb.setImageResource(R.drawable.settingsbtncheckboxoff);
                   }
                   else
                   {
       	               flagShowWeek = true;
       	               llflagShowWeekCb.setImageResource(R.drawable.settingsbtncheckboxon);
                   }
                   UpdatePreviewData();
       	 }});
         
         /*
          *   Colorpicker 
          */
         
         // Background
         llflagColorBackground.setOnClickListener(new View.OnClickListener() {
   		  // Every colour row starts ColorPicker with its current colour under the key BgColor,
   		  // whichever colour it edits. The request code alone tells onActivityResult which field
   		  // takes the returned BgColor extra.
   		  public void onClick(View v) {
   		    Bundle extras = new Bundle();
   		    extras.putInt("BgColor", flagBgColor);              // current Color 
   		    
   		    Intent SelectColorActivity = new Intent(getBaseContext(), ColorPicker.class);
   		    SelectColorActivity.putExtras(extras);
   		    startActivityForResult(SelectColorActivity, selBGColor);
   		 }});

         // Divider line
         llflagColorDivider.setOnClickListener(new View.OnClickListener() {
   		  public void onClick(View v) {
   		    Bundle extras = new Bundle();
   		    extras.putInt("BgColor", flagDivColor);              
   		    
   		    Intent SelectColorActivity = new Intent(getBaseContext(), ColorPicker.class);
   		    SelectColorActivity.putExtras(extras);
   		    startActivityForResult(SelectColorActivity, selDivColor);
   		 }});
         
         
         // TextColor 
         llflagColorText.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
      		    Bundle extras = new Bundle();
      		    extras.putInt("BgColor", flagTColor);              
      		    
      		    Intent SelectColorActivity = new Intent(getBaseContext(), ColorPicker.class);
      		    SelectColorActivity.putExtras(extras);
      		    startActivityForResult(SelectColorActivity, selTColor);
      		 }});
         
         // TextColor Date
         llflagColorTextDate.setOnClickListener(new View.OnClickListener() {
      		  public void onClick(View v) {
      		    Bundle extras = new Bundle();
      		    extras.putInt("BgColor", flagTColorDate);              
      		    
      		    Intent SelectColorActivity = new Intent(getBaseContext(), ColorPicker.class);
      		    SelectColorActivity.putExtras(extras);
      		    startActivityForResult(SelectColorActivity, selTColorDate);
      		 }});
         
         // TextColor AM/PM
         llflagColorTextAmPm.setOnClickListener(new View.OnClickListener() {
        	  // Request code 200 routes the picked colour to flagColorAmPm in the last case of
        	  // onActivityResult.
        	  public void onClick(View v) {
        	    Bundle extras = new Bundle();
        	    extras.putInt("BgColor", flagColorAmPm);              
        	    
        	    Intent SelectColorActivity = new Intent(getBaseContext(), ColorPicker.class);
        	    SelectColorActivity.putExtras(extras);
        	    startActivityForResult(SelectColorActivity, selColorAmPm);
        	 }});
         
         // Select Date Format
         llflagDateFormat.setOnClickListener(new View.OnClickListener() {
         	  // The dialog is shown as a side effect; the returned Dialog is not kept.
         	  public void onClick(View v) {
             CreateSelectDateFormat();
         }});

         
         // Select Time Format
         llflagTimeFormat.setOnClickListener(new View.OnClickListener() {
        	  public void onClick(View v) {
            CreateSelectTimeFormat();
        }});
         
         // TextSize
        edflagTextSizeEdit.addTextChangedListener(new TextWatcher()
         {
         	  @Override 
         	  public void afterTextChanged(Editable s) {} 

         	  @Override
         	  public void beforeTextChanged(CharSequence s, int start, int count,int after) {} 

         	  @Override
          public void onTextChanged(CharSequence s, int start, int before, int count)
          {
        	  // onTextChanged fires on every edit and also when LoadSettings sets the text. Blank
        	  // or space-only text keeps the previous size. Text that does not parse resets it to
        	  // the default: "12" gives 12.0, while "1,5" throws and gives 10.
        	  if(!edflagTextSizeEdit.getText().toString().trim().equals(""))
         	  {
         	    try{flagTextSize = Float.parseFloat(edflagTextSizeEdit.getText().toString());}
         		catch(NumberFormatException e){flagTextSize=10;}
         	  }
         	 UpdatePreviewData();
         	} 
         });
         
         // TextSize Time
         edflagTextSizeTimeEdit.addTextChangedListener(new TextWatcher()
         {
            @Override 
            public void afterTextChanged(Editable s) {} 

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {} 

            @Override
             public void onTextChanged(CharSequence s, int start, int before, int count)
             {
            	  // Same rule for the time size, with 46 as the default on a parse failure.
            	  if(!edflagTextSizeTimeEdit.getText().toString().trim().equals(""))
                  {
                    try{flagTextSizeTime = Float.parseFloat(edflagTextSizeTimeEdit.getText().toString());}
                  	catch(NumberFormatException e){flagTextSizeTime=46;}
                  }
            	 UpdatePreviewData();
             } 
         });
         // Width Hour
         edflagWidthHourEdit.addTextChangedListener(new TextWatcher()
         {
           @Override 
           public void afterTextChanged(Editable s) {} 

           @Override
           public void beforeTextChanged(CharSequence s, int start, int count,int after) {} 

           @Override
           public void onTextChanged(CharSequence s, int start, int before, int count)
           {
               // Only whole numbers parse. "130" gives 130, while "130.5" fails Integer.parseInt
               // and resets the width to 120.
               if(!edflagWidthHourEdit.getText().toString().trim().equals(""))
               {
               try{flagWidthHour = Integer.parseInt(edflagWidthHourEdit.getText().toString());}
                 catch(NumberFormatException e){flagWidthHour=120;}
               }
        
        UpdatePreviewData();
    } 
});   
         // Launcher / Weather Settings
         
         // Launcher Settings
         llflagLauncherSettings.setOnClickListener( new View.OnClickListener()
         {
     		  public void onClick(View v)
     		  {
     		    // The launcher, weather and battery screens receive the widget id and type. No
     		    // case in onActivityResult matches their request codes, so returning from them
     		    // changes nothing in this activity.
     		    Intent LauncherSettingsActivity = new Intent(getBaseContext(), SettingsLauncher.class);
     		    LauncherSettingsActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
         		LauncherSettingsActivity.putExtra("widgetType", widgetType);
     		 
     		    startActivityForResult(LauncherSettingsActivity, setLauncher);
     		 }
         });

         
         // Weather Settings
         llflagWeatherSettings.setOnClickListener( new View.OnClickListener()
         {
     		  public void onClick(View v)
     		  {
     		    Intent WeatherSettingsActivity = new Intent(getBaseContext(), SettingsWeather.class);
     		    WeatherSettingsActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
         		WeatherSettingsActivity.putExtra("widgetType", widgetType);
     		 
     		    startActivityForResult(WeatherSettingsActivity, setWeather);
     		 }
         });
         
         // Battery Settings
         llflagBatterySettings.setOnClickListener( new View.OnClickListener()
         {
     		  public void onClick(View v)
     		  {
     		    Intent BatterySettingsActivity = new Intent(getBaseContext(), SettingsBattery.class);
     		    BatterySettingsActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
         		BatterySettingsActivity.putExtra("widgetType", widgetType);
     		 
     		    startActivityForResult(BatterySettingsActivity, setWeather);
     		 }
         });

       // Listener for the buttons
       btnCancel.setOnClickListener(new View.OnClickListener() {
     		  public void onClick(View v) {
     		    // Finishing keeps the RESULT_CANCELED from onCreate and drops all unsaved edits.
     		    finish();
     		 }});

       btnOk.setOnClickListener(new View.OnClickListener() {
     		  public void onClick(View v) {
     		    // Saving comes first, so the update broadcast sent next finds the new values. The
     		    // RESULT_OK carrying the widget id is what lets the host keep a newly placed
     		    // widget.
     		    SaveSettings();
     		    
     		    Intent SendUpdate = new Intent("com.th.android.widget.gTabsimiClock.GTABSIMICLOCK_UPDATE");
     		    sendBroadcast(SendUpdate);

     		    Intent resultValue = new Intent();
     	 		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
     	 		setResult(RESULT_OK, resultValue);
     		    
     		    finish();
     		 }});
    	   
    	   btnAbout.setOnClickListener(new View.OnClickListener() {
    		  public void onClick(View v)
    		  {
    		    Intent intent=new Intent(getBaseContext(), About.class);
    		    startActivity(intent);
    		  }
    		});
    }
    
    /*
     * Create a dialog with the possible DateFormates to select
     */
    protected Dialog CreateSelectDateFormat()
    {
    	 // Entry 0 is shown as its raw string and opens the custom date screen. Every other entry
    	 // is a pattern shown as today's date formatted by Android's DateFormat, so the list reads
    	 // as examples.
    	 final String[] dateFormats = getResources().getStringArray(R.array.dateFormats); 

    	 String[] dateDisplay = new String[dateFormats.length];
    	 dateDisplay[0] = dateFormats[0];
    	 for (int i = 1; i < dateFormats.length; i++) {
    	     dateDisplay[i] = (String) android.text.format.DateFormat.format(dateFormats[i], new Date());
    	 }
    	 
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 builder.setTitle("Select Dateformat");
    	 builder.setItems(dateDisplay, new DialogInterface.OnClickListener() {
    	     public void onClick(DialogInterface dialog, int which) {
    	    	 if (which == 0)
    	    	 {
 	            Intent SelectDateActivity = new Intent(getBaseContext(), SettingsDate.class);
 	            SelectDateActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
     		    startActivityForResult(SelectDateActivity, setDateFormat);
    	    	 }
    	    	 else
    	    	 {
		    	     	// A preset is stored as the pattern itself and marked as not user-defined.
		    	     	// The label and preview then render it through getDateText with
		    	     	// SimpleDateFormat.
		    	     	flagDateFormat = dateFormats[which];
		    	 	    tvflagDateFormatText.setText(getDateText(flagDateFormat));
		    	 	    flagDateUserFormat = false;
		    	 	    UpdatePreviewData();
    	    	 }
    	     }
    	 });
    	 return builder.show();
    }
    
    /*
     * Create a dialog with the possible Timeformates to select
     */
    protected Dialog CreateSelectTimeFormat()
    {
    	 // These items are the array strings as written, not formatted examples. Entry 0 opens the
    	 // custom time screen. Any other choice stores its index, which the preview treats as the
    	 // system setting when it is 1 and as the stored hour and minute patterns otherwise.
    	 final String[] timeFormats = getResources().getStringArray(R.array.timeFormats); 
    	 
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 builder.setTitle("Select Timeformat");
    	 builder.setItems(timeFormats, new DialogInterface.OnClickListener() {
    	     public void onClick(DialogInterface dialog, int which) {
    	    	 if (which == 0)
    	    	 {
		            Intent SelectTimeActivity = new Intent(getBaseContext(), SettingsTime.class);
		            SelectTimeActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    		    	 startActivityForResult(SelectTimeActivity, setTimeFormat);
    	    	 }
    	    	 else
    	    	 {
		    	     	flagTimeFormat = which;
		    	     	tvflagTimeFormatText.setText(timeFormats[which]);
		    	     	UpdatePreviewData();
    	    	 }
    	     }
    	 });
    	 return builder.show();
    }
    
    /*
     *  Results of the color picker and the format dialogs
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
  	// Each case acts only on RESULT_OK, so a cancelled sub-screen leaves the values unchanged.
  	// Colour results all arrive in the BgColor extra. Request codes without a case fall through
  	// and do nothing.
  	switch (requestCode)
  	{
  		case selDivColor:
  		{
  		 if(resultCode == RESULT_OK)
  		 {
  			flagDivColor = data.getExtras().getInt("BgColor");
  			UpdatePreviewColor();
  		 }
  		} break;

  		case selBGColor:
  		{
  		 if(resultCode == RESULT_OK)
  		 {
  			flagBgColor = data.getExtras().getInt("BgColor");
  			UpdatePreviewColor();
  		 }
  		} break;
  		
  		case selTColor:
  		{
  		 if(resultCode == RESULT_OK)
  		 {
  			flagTColor = data.getExtras().getInt("BgColor");
  			UpdatePreviewColor();
  		 }
  		} break;
  		
  		case selTColorDate:
  		{
  		 if(resultCode == RESULT_OK)
  		 {
  			flagTColorDate = data.getExtras().getInt("BgColor");
  			UpdatePreviewColor();
  		 }
  		} break;
  		
  		case setDateFormat:
  		{
  		 if(resultCode == RESULT_OK)
  		 {
  			 // The custom date screen returns its pattern under DateFormat. If that pattern is
  			 // invalid, getDateText shows the exception text instead of a date.
  			 flagDateFormat = data.getExtras().getString("DateFormat");
  		     tvflagDateFormatText.setText(getDateText(flagDateFormat));
  		     flagDateUserFormat = true;
  			 UpdatePreviewData();
  		}
  		} break;
  		
  		case setTimeFormat:
  		{
  		 if(resultCode == RESULT_OK)
  		 {
  			 // The custom time arrives as separate hour and minute patterns plus an AM/PM flag.
  			 // Setting index 0 makes UpdatePreviewData use these patterns rather than the system
  			 // setting.
  			 Bundle extras = data.getExtras();
  			 flagTimeFormatHours = extras.getString("TimeFormatHour");
	     	 flagTimeFormatMinutes = extras.getString("TimeFormatMinute");
	     	 flagTimeFormatShowAmPm = extras.getBoolean("TimeFormatAMPM");
	     	flagTimeFormat = 0;
  		     tvflagTimeFormatText.setText("User defined");
			 UpdatePreviewData();
  		}
  		} break;
  		
  		case selColorAmPm:
  		{
  		 if(resultCode == RESULT_OK)
  		 {
  			flagColorAmPm = data.getExtras().getInt("BgColor");
  			UpdatePreviewColor();
  		 }
  		} break;
  		
  	}
  }
	 
    /*
     * Update the preview
     */
	 private void UpdatePreviewData ()
	 {
		 // Rebuilds the preview texts and sizes from the flag fields; colours are left to
		 // UpdatePreviewColor. Index 1 follows the device 12/24-hour setting, and every other
		 // index, including 0, formats the stored hour and minute patterns.
		 if(flagTimeFormat == 1)
		 {
		 // The AM/PM label shows, as on the widget; in 24-hour mode it is empty.
		 tvAmPm.setVisibility(TextView.VISIBLE);
		 if (android.text.format.DateFormat.is24HourFormat(this))
		 {
			 tvAmPm.setText("");
			 // Both the hour and the minutes are formatted from a fresh Date. At 14:05 the 24-hour
			 // branch shows 14 and 05, while the 12-hour branch shows 02, 05 and, after
			 // upper-casing aa, PM.
			 tvHour.setText(android.text.format.DateFormat.format("kk", new Date()));
		     tvMinutes.setText(android.text.format.DateFormat.format("mm", new Date()));
		 }
		 else
		 {
			 tvHour.setText(android.text.format.DateFormat.format("hh", new Date()));
		     tvMinutes.setText(android.text.format.DateFormat.format("mm", new Date()));
		     String amPm = (String)android.text.format.DateFormat.format("aa", new Date());  
		     tvAmPm.setText(amPm.toUpperCase());
		 }
		 }
		 else
		 {
			 // The custom patterns go through getDateText, so an invalid hour or minute pattern
			 // puts the error text into that field.
			 tvHour.setText(getDateText(flagTimeFormatHours));
		     tvMinutes.setText(getDateText(flagTimeFormatMinutes));
		     String amPm = (String)android.text.format.DateFormat.format("aa", new Date());  
		     tvAmPm.setText(amPm.toUpperCase());
	         if(flagTimeFormatShowAmPm == false)
	          {
	        	  tvAmPm.setVisibility(TextView.GONE);
	          }
	          else
	          {
	        	  tvAmPm.setVisibility(TextView.VISIBLE);
	          }
		 }
         
		 // The hour width and the time size apply in every format mode.
		 tvHour.setWidth(flagWidthHour);
         tvHour.setTextSize(flagTextSizeTime);
         tvMinutes.setTextSize(flagTextSizeTime);
		 
		 if(flagShowDate)
		 {
			 String dateStringCW = "";
			 // The week of year comes from SimpleDateFormat pattern w and is appended in brackets,
			 // giving text such as "Monday, June 03 (23)".
			 if(flagShowWeek == true)
			 {
    	         SimpleDateFormat formatter  = new SimpleDateFormat("w");
    	         Date currentTime = new Date();
    	         dateStringCW = " (" + formatter.format(currentTime) + ")";
			 }
	         String dateString = getDateText(flagDateFormat) + dateStringCW;
	         tvDate.setText(dateString);
	         
	         // The AM/PM label takes the date size, and only while the date is shown; otherwise it
	         // keeps the size it last had.
	         tvAmPm.setTextSize(flagTextSize);
	         tvDate.setTextSize(flagTextSize);
		 }
		 else
		 {
		   // Turning the date off clears its text but leaves the view visible.
		   tvDate.setText("");
		 }
	 }
	 
	 /*
	  * Set the colors for the preview
	  */
	 private void UpdatePreviewColor ()
	 {
		 // Hour and minutes share the text colour, while the AM/PM label and the date each have
		 // their own colour.
		 llContainer.setBackgroundColor(flagBgColor);
		 llLine.setBackgroundColor(flagDivColor);
		 tvHour.setTextColor(flagTColor);
         tvMinutes.setTextColor(flagTColor);
         tvAmPm.setTextColor(flagColorAmPm);
         tvDate.setTextColor(flagTColorDate);
	 }
	 
	 /*
	  *  Options Menu
	  */
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) 
	    {
	       // The two inflated items are export and import, handled in onOptionsItemSelected.
	       getMenuInflater().inflate(R.menu.settingsmenu, menu);
	       return true;
	    }
	 
	   /*
	   * Handle Options Menu Click
	   */
	    @Override
	   public boolean onOptionsItemSelected(MenuItem item) 
	   {
	       boolean handled;
	       // Both items open a confirmation dialog that Back cannot dismiss, so the user must pick
	       // Yes or No. Only Yes touches the file, and an IOException becomes an error toast
	       // instead of propagating.
	       switch (item.getItemId()) 
	       {
	           case R.id.settingsMenuItem01:
	   				AlertDialog.Builder dlgExportBuilder = new AlertDialog.Builder(this);
	   				dlgExportBuilder.setMessage("Export Settings?");
	   				dlgExportBuilder.setCancelable(false);
	   				dlgExportBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	   				{
	   					public void onClick(DialogInterface dialog, int id) 
	   					{
	   						try 
	   						{
	   							exportSettings(Settings.this);
	   							Toast.makeText(Settings.this, "Settings have been saved.", Toast.LENGTH_LONG).show();
	   				        } 
	   						catch (IOException e) 
	   				        {
	   							Toast.makeText(Settings.this, "ERROR saving settings.", Toast.LENGTH_LONG).show();
	   				        }
	   					}
	   				});
	   				dlgExportBuilder.setNegativeButton("No",
	   						new DialogInterface.OnClickListener() 
	   						{
	   							public void onClick(DialogInterface dialog, int id) 
	   							{
	   								dialog.cancel();
	   							}
	   						});
	   				AlertDialog dlgExport = dlgExportBuilder.create();
	   				dlgExport.setTitle("Export");
	   				dlgExport.setIcon(R.drawable.icon);
	   				dlgExport.show();
	   			 handled=true;
	           break;
	           case R.id.settingsMenuItem02:
	   				AlertDialog.Builder DlgImportBuilder = new AlertDialog.Builder(this);
	   				DlgImportBuilder.setMessage("Import Settings?");
	   				DlgImportBuilder.setCancelable(false);
	   				DlgImportBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	   				{
	   					public void onClick(DialogInterface dialog, int id) 
	   					{
	   						try 
	   						{
	   							// After a successful import, LoadSettings re-reads the preference
	   							// file so the fields, editors and preview show the imported
	   							// values.
	   							importSettings(Settings.this);
	   							LoadSettings();
	   							Toast.makeText(Settings.this, "Settings have been loaded.", Toast.LENGTH_LONG).show();
	   				        } 
	   						catch (IOException e) 
	   				        {
	   							Toast.makeText(Settings.this, "ERROR loading settings.", Toast.LENGTH_LONG).show();
	   				        }
	   					}
	   				});
	   				DlgImportBuilder.setNegativeButton("No",
	   						new DialogInterface.OnClickListener() 
	   						{
	   							public void onClick(DialogInterface dialog, int id) 
	   							{
	   								dialog.cancel();
	   							}
	   						});
	   				AlertDialog dlgImport = DlgImportBuilder.create();
	   				dlgImport.setTitle("Import");
	   				dlgImport.setIcon(R.drawable.icon);
	   				dlgImport.show();
	   			 handled=true;
	            break;
	           default:
	               // Other items fall through to the framework's default handling.
	               handled = super.onOptionsItemSelected(item);
	       }
	       return handled;
	   }
	    
	   /*
	   * Check Settings-Directory on SD-Card, if not available create it
	    */
	    private boolean checkSettingsDirectory()
	    {
	    	// Builds the folder path under the external storage root. It returns true whenever no
	    	// exception is thrown, whether mkdirs created the folder or it already existed.
	    	boolean success=false;
	    	try 
	    	{
	    		File directory = new File(Environment.getExternalStorageDirectory().getPath()+"/SiMiClock/");
  		    	directory.mkdirs();
  		    	success = true;
            } 
            catch (Exception e) 
            {
            }
	    	return success;
	    }

	   /*
	   * Export Settings (backup) to the SD-Card
	   */
	   private void exportSettings(Context context) throws IOException
	    {
	    	// If the directory check fails, nothing is written and no exception is thrown. The
	    	// preferences go to PreferenceBackupHelper together with this widget id. The stream is
	    	// flushed inside try and closed in finally, so a failed write still releases the file.
	    	if(checkSettingsDirectory())
	    	{
		    	String filePath = Environment.getExternalStorageDirectory().getPath()+"/SiMiClock/Settings.dat";
		        SharedPreferences settings = getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
		        FileOutputStream outputStream = new FileOutputStream(filePath);
		        DataOutputStream outWriter = new DataOutputStream(outputStream);
		       
		        PreferenceBackupHelper pbh = new PreferenceBackupHelper();
		        try {
			        pbh.exportPreferences(settings, outWriter, appWidgetId);
		        
			        outputStream.flush();
		        } finally {
			        outputStream.close();
		        }
	    	}
	    }
	    
	   /*
	   * Import Settings from SD-Card 
	   */
	   private void importSettings(Context context) throws IOException
	   {
		   // Reads the same fixed path that exportSettings writes. A missing file makes
		   // FileInputStream throw FileNotFoundException, which is an IOException.
		   if(checkSettingsDirectory())
		   {
		    	String filePath = Environment.getExternalStorageDirectory().getPath()+"/SiMiClock/Settings.dat";
		        SharedPreferences settings = getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
		        FileInputStream inputStream = new FileInputStream(filePath);
		        DataInputStream inReader = new DataInputStream(inputStream);
		       
		        PreferenceBackupHelper pbh = new PreferenceBackupHelper();
		        // A file that cannot be read is an IOException, which the menu handler turns into
		        // the error toast.
		        boolean imported = pbh.importPreferences(inReader, settings, appWidgetId);
		        
		        // A false result closes the stream and becomes an IOException. The menu handler
		        // then shows the same error toast as for a read failure and skips LoadSettings.
		        if (imported)
		        {
		          // ok
		          Log.d("IMPORT", "OK");
		        }
		        else
		        {
		          // error
		        	Log.d("IMPORT", "false");
		        	inputStream.close();
		        	throw new IOException("Settings file could not be read");
		        }
			        
		        inputStream.close();
		   }
	    }
}
