/*
 * Fetches weather from Yahoo's web services for a widget and stores it per widget in shared
 * preferences. A caller first resolves a location id, either from a city and country or from
 * latitude and longitude. It then passes that id to getWeatherData and finally calls
 * saveWeatherDataWidget. The public current fields are the state shared between these steps: the
 * lookups fill them, and the save step reads them and checks currentFound. Each request goes
 * through getInputStreamFromUrl and is parsed as an XML DOM, and condition codes are mapped to
 * drawable ids.
 */
package com.th.android.widget.gTabsimiClock.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.th.android.widget.gTabsimiClock.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class YahooWeatherAPI {

	public String currentCity;
	public String currentCondition;
	public String currentCode;
	public String currentTemp;
	public String currentTemp_Low;
	public String currentTemp_High;
	/**
	 * Starts empty. Each id lookup first sets it to "-1" and replaces it only once a woeid has
	 * been read, so a failed lookup leaves "-1".
	 */
	public String currentWoeid = "";
	/**
	 * Set only by getWeatherData and read by saveWeatherDataWidget, which uses it to choose
	 * between saving data and scheduling a quick retry.
	 */
	public boolean currentFound;
	
	private Context context;
	private HashMap<String, Integer> hashMap;
	private HashMap<String, Integer> hashMapNight;
	
	/**
	 * Weather api based on the yahoo weather xml file
	 */
	public YahooWeatherAPI(Context context){
		this.context = context;
		initImageData();				
	}
	
	/**
	 * Init the yahoo weather codes to images
	 */
	private void initImageData(){
		// Keys are the condition codes as strings, exactly as read from the code attribute, so
		// getCurrentImageId can look them up without conversion. "3200" maps to the same drawable
		// used for unknown codes.
		hashMap = new HashMap<String, Integer>();
		hashMap.put("0", R.drawable.wc00);
		hashMap.put("1", R.drawable.wc01);
		hashMap.put("2", R.drawable.wc02);
		hashMap.put("3", R.drawable.wc03);
		hashMap.put("4", R.drawable.wc04);
		hashMap.put("5", R.drawable.wc05);
		hashMap.put("6", R.drawable.wc06);
		hashMap.put("7", R.drawable.wc07);
		hashMap.put("8", R.drawable.wc08);
		hashMap.put("9", R.drawable.wc09);
		hashMap.put("10", R.drawable.wc10);
		hashMap.put("11", R.drawable.wc11);		
		hashMap.put("12", R.drawable.wc12);
		hashMap.put("13", R.drawable.wc13);		
		hashMap.put("14", R.drawable.wc14);
		hashMap.put("15", R.drawable.wc15);
		hashMap.put("16", R.drawable.wc16);
		hashMap.put("17", R.drawable.wc17);
		hashMap.put("18", R.drawable.wc18);
		hashMap.put("19", R.drawable.wc19);
		hashMap.put("20", R.drawable.wc20);
		hashMap.put("21", R.drawable.wc21);
		hashMap.put("22", R.drawable.wc22);
		hashMap.put("23", R.drawable.wc23);
		hashMap.put("24", R.drawable.wc24);
		hashMap.put("25", R.drawable.wc25);
		hashMap.put("26", R.drawable.wc26);
		hashMap.put("27", R.drawable.wc27);
		hashMap.put("28", R.drawable.wc28);
		hashMap.put("29", R.drawable.wc29);
		hashMap.put("30", R.drawable.wc30);
		hashMap.put("31", R.drawable.wc31);
		hashMap.put("32", R.drawable.wc32);
		hashMap.put("33", R.drawable.wc33);
		hashMap.put("34", R.drawable.wc34);
		hashMap.put("35", R.drawable.wc35);
		hashMap.put("36", R.drawable.wc36);		
		hashMap.put("37", R.drawable.wc37);		
		hashMap.put("38", R.drawable.wc38);
		hashMap.put("39", R.drawable.wc39);
		hashMap.put("40", R.drawable.wc40);
		hashMap.put("41", R.drawable.wc41);
		hashMap.put("42", R.drawable.wc42);
		hashMap.put("43", R.drawable.wc43);
		hashMap.put("44", R.drawable.wc44);
		hashMap.put("45", R.drawable.wc45);
		hashMap.put("46", R.drawable.wc46);
		hashMap.put("47", R.drawable.wc47);
		hashMap.put("3200",R.drawable.wcna);
		
	}
	
	/**
	 * Save InputStream to File
	 */
	public static boolean saveInputStream(InputStream is) {

        FileOutputStream fos = null;
        try {
            File root = Environment.getExternalStorageDirectory();
            // Always the same file in the external storage root, and the false flag below
            // truncates it, so each call replaces the previous contents.
            String localFilePath = root.getPath() + "/myFile.xml";
            fos = new FileOutputStream(localFilePath, false);
            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1. The caller's stream is not closed
            // here.
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including an unavailable storage directory, closes the output if it was
            // opened and reports false.
            try { if (fos != null) fos.close(); } catch (Exception e2) {}
            return false;
        }
        return true;
    }
	
	/**
	 * Get InputStream data from the url
	 */
	public static InputStream getInputStreamFromUrl(String urlString) {
		// Only spaces are escaped, which is what lets the id lookups splice raw city, country and
		// coordinate text into their URLs.
		urlString = urlString.replace(" ", "%20");
		InputStream in = null;
		try {
			HttpGet request = new HttpGet(urlString);
			HttpClient httpclient = new DefaultHttpClient();
			// Goes through the proxy that the standard http.proxyHost / http.proxyPort properties name
			if (System.getProperty("http.proxyHost") != null)
				httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort", 80)));
			// Any failure, such as no network or a bad URL, is swallowed and leaves in null.
			// Callers pass the result straight to the parser, where null fails and lands in their
			// catch.
			HttpResponse httpResponse = httpclient.execute(request);
			in = httpResponse.getEntity().getContent(); 
		} catch (Exception ex) {}
		return in;
	}
	
	/**
	 * Get the WOEID - a unique Id that is used to determine
	 * the location
	 */
	public String getWOEID(String country,String city) {
		// Reset first so that on any early return currentWoeid reads "-1", matching the return
		// value.
		currentWoeid = "-1";
		// Example: city "New York" and country "US" give text%3D%22New York%20US%22, and the
		// remaining space becomes %20 in getInputStreamFromUrl.
		String urlString = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20geo.places%20where%20text%3D%22" + city + "%20" + country + "%22&format=xml";
		Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations where the parser supports it
        try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception e) {}
        String woeid;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(getInputStreamFromUrl(urlString));
            NodeList nodesc = doc.getElementsByTagName("woeid");
            // Only the first woeid and name elements are used. A missing one makes item(0) null,
            // and the resulting exception returns "-1" with currentWoeid still "-1".
            Node nodec = nodesc.item(0);
            woeid = nodec.getFirstChild().getNodeValue();
            NodeList nodes1 = doc.getElementsByTagName("name");
            Node node1 = nodes1.item(0);
            currentCity = node1.getFirstChild().getNodeValue();            
        } catch (Exception e) {
        	return "-1";
        } 
        
        // Country and region are optional extras, each appended in its own try so a missing one is
        // skipped. For example, name A, country B and admin1 C give "A B (C)", and without a
        // country the result is "A (C)".
        try {
        	NodeList nodes2 = doc.getElementsByTagName("country");
            Node node2 = nodes2.item(0);
            currentCity += " " +node2.getFirstChild().getNodeValue();            
        }catch (Exception e) {}
        
        try {
        	NodeList nodes3 = doc.getElementsByTagName("admin1");
            Node node3 = nodes3.item(0);
            currentCity += " (" + node3.getFirstChild().getNodeValue() + ")";
        }catch (Exception e) {}
                
        // Stored only after the name was read, so currentWoeid and currentCity describe the same
        // place.
        currentWoeid = woeid;
        
        return woeid;
        
	}
	
	/**
	 * Get the WOEID - a unique Id that is used to determine
	 * the location from latitude and longitude
	 */
	public String getWOEIDfromLocation(String latitude,String longitude) {
		currentWoeid = "-1";
		// Same flow as getWOEID but against the reverse geocoder, with city and state elements in
		// place of name and admin1. The coordinates are inserted as given, separated by a comma.
		String urlString = "http://where.yahooapis.com/geocode?q=" + latitude + "," + longitude + "&gflags=R";
		Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations where the parser supports it
        try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception e) {}
        String woeid;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(getInputStreamFromUrl(urlString));
            NodeList nodesc = doc.getElementsByTagName("woeid");
            Node nodec = nodesc.item(0);
            woeid = nodec.getFirstChild().getNodeValue();
            NodeList nodes1 = doc.getElementsByTagName("city");
            Node node1 = nodes1.item(0);
            currentCity = node1.getFirstChild().getNodeValue();            
        } catch (Exception e) {
        	return "-1";
        } 
        
        try {
        	NodeList nodes2 = doc.getElementsByTagName("country");
            Node node2 = nodes2.item(0);
            currentCity += " " +node2.getFirstChild().getNodeValue();            
        }catch (Exception e) {}
        
        try {
        	NodeList nodes3 = doc.getElementsByTagName("state");
            Node node3 = nodes3.item(0);
            currentCity += " (" + node3.getFirstChild().getNodeValue() + ")";
        }catch (Exception e) {}
                
        currentWoeid = woeid;
        
        return woeid;
        
	}
	
	/**
	 * Get the weather data - the woeid is necessary 
	 */
	public boolean getWeatherData(String WOEID,Boolean useCelcius) {
		// Cleared before the request so saveWeatherDataWidget never sees a stale success. On
		// failure some current fields may already hold new values while this stays false.
		currentFound = false;
		String urlString;
		// The u parameter picks the unit. useCelcius must not be null, since it is unboxed here
		// outside the try.
		if (useCelcius) {
			urlString = "http://weather.yahooapis.com/forecastrss?w=" + WOEID + "&u=c";	
		}else {
			urlString = "http://weather.yahooapis.com/forecastrss?w=" + WOEID + "&u=f";
		}			
		Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // refuse DOCTYPE declarations where the parser supports it
        try { dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception e) {}
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.parse(getInputStreamFromUrl(urlString));
            NodeList nodes1 = doc.getElementsByTagName("yweather:location");
            // Values come from attributes of the namespaced yweather elements, and any missing
            // element or attribute throws and returns false.
            Node node1 = nodes1.item(0).getAttributes().getNamedItem("city");  
            currentCity = node1.getNodeValue();
            NodeList nodesc = doc.getElementsByTagName("yweather:condition");
            Node nodec = nodesc.item(0).getAttributes().getNamedItem("text");
            currentCondition = nodec.getNodeValue();
            Node node2 = nodesc.item(0).getAttributes().getNamedItem("code");
            currentCode = node2.getNodeValue();
            Node node3 = nodesc.item(0).getAttributes().getNamedItem("temp");
            currentTemp = node3.getNodeValue(); 
            NodeList forcasts = doc.getElementsByTagName("yweather:forecast");
            // Low and high come from the first forecast element only.
            Node node4 = forcasts.item(0).getAttributes().getNamedItem("low");
            currentTemp_Low = node4.getNodeValue(); 
	        Node node5 = forcasts.item(0).getAttributes().getNamedItem("high");
	        currentTemp_High = node5.getNodeValue();            
        } catch (Exception e) {return false;}       
        currentFound = true;
        
        return true;
	}
	
	/**
	 * Get the current image id
	 */
	public int getCurrentImageId(String wCode){
		
		// Codes not in the table, including null, fall back to the not-available drawable.
		if(hashMap.containsKey(wCode))
			return hashMap.get(wCode);
		else
			return R.drawable.wcna;
	}
	
	/**
	 * Saves the weather data to the preferences, returns true
	 * if weather data was found - otherwise only the next refresh
	 * time is saved and false is returned
	 */
	public boolean saveWeatherDataWidget(int appWidgetId,int interval){
		SharedPreferences settings;
		SharedPreferences.Editor editor;
		
		if(currentFound){

			// One preference file holds all widgets, and each key ends in the widget id, so widget
			// 7 gets wCurrentTemp7 and so on.
			settings = context.getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
			editor = settings.edit();
			
			editor.putString("wCurrent" + appWidgetId, currentCode);
			editor.putString("wCurrentTemp" + appWidgetId, currentTemp);
			editor.putString("wCurrentTempHigh" + appWidgetId, currentTemp_High);
			editor.putString("wCurrentTempLow" + appWidgetId, currentTemp_Low);
			editor.putString("wCurrentCity" + appWidgetId, currentCity);
			// interval is in hours, so 3 gives now plus 10,800,000 ms. The product uses int
			// arithmetic, so it stays correct only up to 596 hours.
			editor.putLong("wNextRefresh" + appWidgetId, (new Date()).getTime() + (interval * 3600000));
			editor.commit();
			return true;
			
		}else{
			settings = context.getSharedPreferences("gTabSiMiClockWidget", Context.MODE_PRIVATE);
			editor = settings.edit();
			// Without data only the next refresh time is moved, 10 minutes (600,000 ms) ahead, and
			// any earlier weather values stay in place.
			editor.putLong("wNextRefresh" + appWidgetId, (new Date()).getTime() + (10 * 60000));
			editor.commit();
			return false;
		}
		
	}
	
}
