package com.th.android.widget.gTabsimiClock.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used get the current Location
 */
public class LocationApi {

	LocationManager lm;
	LocationResult locationResult;
	Context context;
	boolean gps_enabled=false;
	boolean network_enabled=false;

	Timer timer1;
	
	/**
	 * Create the class
	 */
	public LocationApi(Context context) {
		this.context = context;
	}
	
	/**
	 * Get the current Location
	 */
	public boolean getLocation(LocationResult result)
	{
		//I use LocationResult callback class to pass location value from LocationApi to user code. 
		locationResult=result;
		// The manager is fetched once and reused by later calls on this instance.
		if(lm==null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		//exceptions will be thrown if provider is not permitted.
		try{gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
		// A check that throws leaves its flag at the value from the previous call.
		try{network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

		//don't start listeners if no provider is enabled
		if(!gps_enabled && !network_enabled)
			return false;

		if(gps_enabled)
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,locationListenerGps);
		if(network_enabled)
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,locationListenerNetwork);
		timer1=new Timer();
		// If neither listener reports within 20000 ms (20 s), GetLastLocation stops both listeners
		// and falls back to the last known fixes.
		timer1.schedule(new GetLastLocation(), 20000);
		return true;
	}

	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			// The first provider to report wins: it stops the timer, delivers its fix, then
			// unregisters both listeners so the other provider's fix is not also delivered.
			timer1.cancel();
			locationResult.gotLocation(location, context);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			timer1.cancel();
			locationResult.gotLocation(location, context);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	/**
	 * Runs on the Timer's own thread, so gotLocation may be called off the main thread from here.
	 */
	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			// Ends the timer's thread, which nothing else stops once the task has run.
			timer1.cancel();
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location net_loc = null, gps_loc = null;
			if(gps_enabled)
				gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(network_enabled)
				net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			//if there are both values use the latest one
			if(gps_loc!=null && net_loc!=null){
				// On equal timestamps the network fix is used.
				if(gps_loc.getTime()>net_loc.getTime())
					locationResult.gotLocation(gps_loc, context);
				else
					locationResult.gotLocation(net_loc, context);
				return;
			}

			if(gps_loc!=null){
				locationResult.gotLocation(gps_loc, context);
				return;
			}
			if(net_loc!=null){
				locationResult.gotLocation(net_loc, context);
				return;
			}
			// With no fix from either provider the callback still fires, with a null location.
			locationResult.gotLocation(null, context);
		}
	}

	/**
	 * Get the current Location if available - last know location 
	 * (the parameter is not used)
	 */
	public Location getLastKnownLocation(LocationResult lResult)
	{

		if(lm==null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		//exceptions will be thrown if provider is not permitted.
		try{gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);}catch(Exception ex){}
		try{network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception ex){}

		//don't get location if no provider is enabled
		if(!gps_enabled && !network_enabled)
			return null;

		Location net_loc = null, gps_loc = null;
		if(gps_enabled)
			gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(network_enabled)
			net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		//if there are both values use the latest one
		if(gps_loc!=null && net_loc!=null){
			if(gps_loc.getTime()>net_loc.getTime())
				return gps_loc;
			else
				return net_loc;
		}

		if(gps_loc!=null){
			return gps_loc;
		}
		if(net_loc!=null){
			return net_loc;
		}
		return null;
	}

	/**
	 * Receives the result of getLocation; location may be null.
	 */
	public static abstract class LocationResult{
		public abstract void gotLocation(Location location, Context context);
	}
}
