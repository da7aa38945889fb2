package com.miribex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.miribex.R;

import org.bingmaps.sdk.Coordinate;

/**
 * This class can be used for storing
 * Application level key-value pair and then retrieving
 * back the same from the shared preferences 
 * 
 */

public class Utility {
	
	/**
	 * Value indicate about the shared preferences name to be Utilized 
	 * by the application
	 */
	public static final String PREFSNAME = "REALESTATE";

	public class PushpinIcons {
		/**
		 * Value indicate about the pin icon to be displayed on the map
		 */
		public static final String GPS = "file:///android_asset/pin_gps.png";
		public static final String Start = "file:///android_asset/startPin.png";
		public static final String End = "file:///android_asset/endPin.png";
		public static final String RedFlag = "file:///android_asset/pin_red_flag.png";
	}

	public class DataLayers {
		/**
		 * Value indicate about the pin icon to be displayed on the GPS or
		 * route layer
		 */
		public static final String GPS = "gps";
		public static final String Route = "route";
		public static final String Search = "search";
	}

	/**
	 * This variable is used to keep an object of shared preference
	 */
	private static SharedPreferences prefs;

	/**
	 * Gets the keyname from the shared preferences and returns its value if found.
	 * @param keyname Takes the key name as input
	 * @param context The context of the application 
	 * @return empty string if shared preference not found for the given key. 
	 *          Otherwise returns the value mapped to the key.
	 */
	public static String getAppSharedPreference(Context context, String keyname) {
		// prefs is created from the first context passed to any of these three methods, and later
		// contexts are ignored.
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFSNAME,
					Context.MODE_PRIVATE);
		}
		// A missing key gives "", not null.
		return prefs.getString(keyname, "");
	}
	
	/**
	 * Gets the key-value pair and put to shared preference
	 * 
	 * @param keyname Takes the key as input
	 * @param value Takes the value as input
	 * @param context The context of the application
	 * @return void 
	 */
	public static void savePreference(Context context, String keyname,
			String value) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFSNAME,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(keyname, value);
		// commit writes synchronously and blocks the caller until the value is stored.
		edit.commit();
	}

	/**
	 * Clears all the shared preference of application
	 * 
	 * @param context The context of the application
	 * @return void 
	 */
	public static void clearPreference(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences(PREFSNAME,
					Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = prefs.edit();
		// Clears only the PREFSNAME file; the separate "alarmid" file is kept.
		edit.clear();
		edit.commit();
	}
	
	/**
	 * Save the alarm ids (set for favourite)
	 * 
	 * @param key Takes the key as input
	 * @param value Takes the value as input
	 * @param con_context The context of the application
	 * @return void 
	 */
	public static void saveAlarmIdPreferences(String key, String value,
			Context con_context) {
		// Uses the separate "alarmid" file, opened on each call rather than cached.
		SharedPreferences sharedPref = con_context.getSharedPreferences("alarmid",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static String getAlarmIdPreferences(String key,
			Context con_context) {
		SharedPreferences sharedPref = con_context.getSharedPreferences("alarmid",
				Context.MODE_PRIVATE);
		// A missing key gives "0".
		String selectedPosition = sharedPref.getString(key, "0");
		Log.d("", "selectedPosition" + selectedPosition);
		return selectedPosition;

	}
	
	/*Show Alert*/
	public static void showAlert(Activity e_activity, String title_msg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(e_activity);
		// Not cancelable, so only the Ok button closes the dialog.
		builder.setCancelable(false);
		builder.setTitle("");

		// An empty message shows the lblinternetcheck string instead; a null message throws.
		if (title_msg.length() > 0)
			builder.setMessage(title_msg);
		else
			builder.setMessage(e_activity.getResources().getString(
					R.string.lblinternetcheck));

		builder.setPositiveButton("Ok",
				new android.content.DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = builder.create();
		try {
			// Skips showing while the activity is finishing, since its window may already be gone;
			// other failures are only printed.
			if (!(e_activity).isFinishing()) {
				alert.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Gives null when either value is no number, such as "" while no location is known, or null;
	 * the map screens then skip that pin.
	 */
	public Coordinate getCordinate(String strEendLat, String strEendLon) {
		try {
		return new Coordinate(
				Double.parseDouble(strEendLat),
				Double.parseDouble(strEendLon));
		} catch (NumberFormatException | NullPointerException e) {
			return null;
		}
	}
}
