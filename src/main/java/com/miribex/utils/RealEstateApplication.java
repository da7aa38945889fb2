package com.miribex.utils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * A class to extend application by storing
 * user's current Latitude (latitude)
 * user's current Longitude (longitude).
 * These Details are used across the application.
 * 
 */

public class RealEstateApplication extends Application implements
		LocationListener {

	/**
	 * The last fix is kept as strings, and "" means no fix is known. These fields are static, so
	 * every caller shares them.
	 */
	private static Context mContext;
	private static String src_lng = "";
	private static String Src_lat = "";
	/**
	 * 1000 * 8 = 8000 ms, so getBetterLocation treats fixes more than 8 seconds apart as clearly
	 * newer or older.
	 */
	private static final int EIGHT_SECONDS = 1000 * 8;
	/**
	 * Values passed to requestLocationUpdates: at most one update every 10 s, and only after
	 * moving 10 m.
	 */
	private static final int TEN_SECONDS = 10000;
	private static final int TEN_METERS = 10;
	public LocationManager locationManager;
	  private static Location location; 


	@Override
	public void onCreate() {
		super.onCreate();
		// Stored so getContext can serve classes that are not activities; location tracking starts
		// when the application starts.
		mContext = this;
		getLocation(mContext);

	}

	/**
	 * Returns Usr_Latitude information from GPS or any other location
	 * provider
	 * @param context the calling context
	 * @return current location as string or return empty if location not found
	 */
	public String User_Latitude(Context context) {
		// Each call re-registers and refreshes from the last known fixes, so this can return ""
		// when no provider is enabled or none has a fix.
		getLocation(context);
		return Src_lat;
	}

	/**
	 * Returns longitude information from GPS or any other location
	 * provider
	 * @param context the calling context
	 * @return current location as string or return empty if location not found
	 */
	
	public String User_longitude(Context context) {
		getLocation(context);
		return src_lng;
	}

	/**
	 * Returns Application context from anywhere in the application,
	 * e.g. in Non-Activity classes such as AsyncTask classes.
	 */
	public static Context getContext() {
		return mContext;
	}

	@Override
	public void onLocationChanged(Location clocation) {
		updateUILocation(clocation);
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Removes this listener first so repeated calls do not stack registrations, then registers
	 * with GPS and network where enabled. When neither has a cached fix, both coordinates are
	 * cleared. An IllegalArgumentException from LocationManager is printed and leaves the stored
	 * coordinates as they were.
	 */
	public void getLocation(Context context) {
		locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        
        try {
			locationManager.removeUpdates(this);
		
		Location gpsLocation = requestUpdatesFromProvider(
	    		LocationManager.GPS_PROVIDER, 1);
		Location networkLocation = requestUpdatesFromProvider(
	            LocationManager.NETWORK_PROVIDER, 2);
	 
	    if (gpsLocation != null && networkLocation != null) {
	      updateUILocation(getBetterLocation(gpsLocation, networkLocation)); 
	      
	    } else if (gpsLocation != null) {
	      updateUILocation(gpsLocation);
	    
	    } else if (networkLocation != null) {
	      updateUILocation(networkLocation);
	    
	    } else {
	    	Src_lat="";
	    	src_lng="";
	    }
        } catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	  public void showSettingsAlert(Context mContext){
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
	 
	        // Setting Dialog Title
	        alertDialog.setTitle("GPS settings");
	 
	        // Setting Dialog Message
	        alertDialog.setMessage("Unable to identify your current location. Kindly enable the GPS from your device settings");
	 
	        // On pressing Settings button
	        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                mContext.startActivity(intent);
	                dialog.cancel();
	            }
	        });
	 
	        // on pressing cancel button
	        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            }
	        });
	 
	        // Showing Alert Message
	        alertDialog.show();
	    }
	 
	
	
	/**
	 * Returns null when the provider is disabled or has no cached fix; later fixes arrive through
	 * onLocationChanged.
	 */
	private Location requestUpdatesFromProvider(final String provider,
			
	        final int errorResId) {
		
	    Location location = null;
	    if (locationManager.isProviderEnabled(provider)) {
	      locationManager.requestLocationUpdates(provider, TEN_SECONDS, TEN_METERS, this);
	      location = locationManager.getLastKnownLocation(provider);
	    } 
	    return location;
	  }
	 
	  /** Checks whether two providers are the same */
	  
	  private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) {
	      return provider2 == null;
	    }
	    return provider1.equals(provider2);
	  }
	  
	  /**
	   * The checks run in order: a fix more than 8 s newer wins and one more than 8 s older loses.
	   * Otherwise the more accurate fix wins (a smaller getAccuracy radius is better), or a newer
	   * one that is not less accurate. Last, a newer fix from the same provider wins if it is at
	   * most 200 m worse. Example: new is 3 s newer, 150 m against 20 m, so the delta is 130; it
	   * wins from the same provider and loses from a different one.
	   */
	  protected Location getBetterLocation(Location newLocation, Location currentBestLocation) {
		   	    if (currentBestLocation == null) {
		   		
		   	        
		      return newLocation;
		   	    }
		   	 
		   	    // Check whether the new location fix is newer or older
		   	    boolean isSignificantlyNewer = newLocation.getTime() > currentBestLocation.getTime() + EIGHT_SECONDS;
		   	    boolean isSignificantlyOlder = newLocation.getTime() < currentBestLocation.getTime() - EIGHT_SECONDS;
		   	    boolean isNewer = newLocation.getTime() > currentBestLocation.getTime();
		   	    if (isSignificantlyNewer) {
		   	        return newLocation;
		   	    } else if (isSignificantlyOlder) {
		   	        return currentBestLocation;
		   	    }
		   	 
		   	    // Check  accuracy
		   	    int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
		   	    boolean isLessAccurate = accuracyDelta > 0;
		   	    boolean isMoreAccurate = accuracyDelta < 0;
		   	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
		   	 
		   	    // Check provider of the new location
		   	    boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
		   	            currentBestLocation.getProvider());
		   	 
		   	    // Determine location quality using a combination of timeliness and accuracy
		   	    if (isMoreAccurate) {
		   	        return newLocation;
		   	    } else if (isNewer && !isLessAccurate) {
		   	        return newLocation;
		   	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
		   	        return newLocation;
		   	    }
		   	    return currentBestLocation;
		   	}
	  

	 	   	 
	 
	  /**
	   * A fix equal to the stored strings is re-read from the static location; any other fix
	   * replaces location. Any exception clears both coordinates to "".
	   */
	  private void updateUILocation(Location clocation) {
	    if ((Src_lat.equals(String.valueOf(clocation.getLatitude())))
	    	    	&& (src_lng.equals(String.valueOf(clocation.getLongitude())))) {
	    	      
	    	      try {
				Src_lat = String.valueOf(location.getLatitude());
	    	      src_lng = String.valueOf(location.getLongitude());
	    	    
	    	      } catch (Exception e) {
					e.printStackTrace();
					src_lng = "";
					Src_lat = "";
				}

	    	    } else {
	    	      
	    	    	location=clocation;
	    	      try {
				Src_lat = String.valueOf(location.getLatitude());
	    	      src_lng = String.valueOf(location.getLongitude());
	    	   
	    	      } catch (Exception e) {
					e.printStackTrace();
					src_lng = "";
					Src_lat = "";
				}
	    	      
	    	    }
	  }
}
