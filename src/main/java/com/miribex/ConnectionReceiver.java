/*
 * Polls a web service for nearby properties and posts a system notification for each one not yet
 * announced. On boot it arms a repeating one-minute alarm that broadcasts back to this receiver.
 * Any other broadcast, including each alarm tick, refreshes the user's location from the
 * application object and sends lat, lng, push id and device id through CommonTask. The callback
 * turns the "property" array into PropertData objects and calls notifikasi for each id missing
 * from the static propertyNotification map. notifikasi shares its notification counter with
 * GCMIntentService and asks MainActivity's adapter to redraw on the main thread.
 */
package com.miribex;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.miribex.interfaces.ResponceInterface;
import com.miribex.model.PropertData;
import com.miribex.utils.CommonTask;
import com.miribex.utils.ConnectionClass;
import com.miribex.utils.RealEstateApplication;
import com.miribex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionReceiver extends BroadcastReceiver {
	/**
	 * This is set at the start of onReceive and used by every other method, so none of them may
	 * run before onReceive.
	 */
	Context context;
	JSONObject json;
	/**
	 * Holds the ids already notified; the values are unused empty strings. The map is static, so
	 * every instance in the process shares it. It keeps its contents between broadcasts until a
	 * non-success reply clears it.
	 */
	public static HashMap<String, String> propertyNotification =new HashMap<String, String>();
	ArrayList<PropertData> mPropertyDataList=new ArrayList<PropertData>();
	/**
	 * Coordinates read from the application object. Both must be non-empty for a request to go out
	 * and for notifications to be posted.
	 */
	private String Alat, Alng;
	/**
	 * A main-looper handler, created lazily on the first notification and reused afterwards.
	 */
	private Handler refresh;
	StrictMode.ThreadPolicy policy;
	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {

		this.context =context;
		// Only a boot broadcast arms the alarm, and only once a device_id has been stored. Every
		// other intent reaching this receiver, such as the alarm itself, triggers a poll instead.
		if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
			if(!Utility.getAppSharedPreference(context, "device_id").equalsIgnoreCase("")){
				startAlarm();
			}	
		}else{
			startService();
		}
		// The permissive thread policy is applied after the dispatch above, and only when the SDK
		// is newer than Gingerbread.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD)
        {
			if(policy == null){
				policy = new StrictMode.ThreadPolicy.Builder()
		        .permitAll().build();
			}
            StrictMode.setThreadPolicy(policy);
        }
	}

	/********************Start :Setting Alarm Manager *****************************/
	private void startAlarm() {
		
		// No alarm is set unless the "notification" preference equals "true", ignoring case.
		if (Utility.getAppSharedPreference(context, "notification").equalsIgnoreCase("true")) {
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, ConnectionReceiver.class);
			// The request code comes from the stored "alarmid" value, and Integer.parseInt throws
			// NumberFormatException if that value is not a whole number. Reusing the same code
			// with the same intent yields the same PendingIntent, so a later boot replaces the
			// alarm instead of adding a second one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					Integer.parseInt(Utility.getAlarmIdPreferences("alarmid",context)), intent, 0);
				// The alarm fires first at once and then every 60000 ms (one minute), waking the
				// device. Each tick reaches onReceive as a non-boot intent and so triggers a poll.
				manager.setRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis(), 60000, pendingIntent);

		}
	}
	
	/***************************Start : StartService ****************************/
	public void startService() {

		((RealEstateApplication)context.getApplicationContext()).getLocation(context.getApplicationContext());
		// These are read after getLocation, so the request uses the position as the application
		// object holds it at that point.
		Alat = ((RealEstateApplication) context.getApplicationContext()).User_Latitude(context);
		Alng = ((RealEstateApplication) context.getApplicationContext()).User_longitude(context);
		liveWsCall();
	}
	/***************************End : StartService ****************************/
	
	
	//for get the PropertyDetais
	private void liveWsCall() {

		if (ConnectionClass.isNetworkAvailable(context)) {

			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			// Without a location nothing is sent, so no notification can follow.
			if (!Alat.equalsIgnoreCase("") && !Alng.equalsIgnoreCase("")) {
				listValue.add(new BasicNameValuePair("lat", Alat));
				listValue.add(new BasicNameValuePair("lng", Alng));
				listValue.add(new BasicNameValuePair("push_id", Utility.getAppSharedPreference(context, "push_id")));
				listValue.add(new BasicNameValuePair("device_id", Utility.getAppSharedPreference(context, "device_id")));
				// The service name doubles as the tag passed back to onResponse.
				new CommonTask(context, context.getString(R.string.WS_GETLIVE), listValue, callBackFromServer,context.getString(R.string.WS_GETLIVE)).execute();
			}
		}
	}

	ResponceInterface callBackFromServer = new ResponceInterface() {

		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(String result, String web) {
			try {
				if (result != null) {

					JSONObject resultObject = new JSONObject(result);
					// Any msg other than "success" resets the notification state in the else
					// branch below.
					String message=resultObject.getString("msg");
					if(message.equalsIgnoreCase("success")){
						ArrayList<PropertData> mTempPropertyDataList=new ArrayList<PropertData>();
						JSONArray propertyArray=resultObject.getJSONArray("property");
						for (int i = 0; i < propertyArray.length(); i++) {
							
							PropertData pData;
							JSONObject propertyJson= propertyArray.getJSONObject(i);
							String[] propertyimage=null;
							String[] auction_dates =null,auction_fromtime =null,auction_totime =null;
							JSONArray pImageArray=propertyJson.getJSONArray("property_images");
							// An empty image array leaves propertyimage null rather than a
							// zero-length array.
							if(pImageArray.length() >0){
								propertyimage=new String[pImageArray.length()];
								for (int j = 0; j < pImageArray.length(); j++) {
									propertyimage[j]=pImageArray.getString(j);
								}
							}
							// Auction dates and times are read only for "Buy" listings whose
							// auction_status is "1". Otherwise, or when the auctions array is
							// empty, all three arrays stay null. The three arrays line up by
							// index, with one entry per auction.
							if(propertyJson.getString("property_category_type").equalsIgnoreCase("Buy") && propertyJson.getString("auction_status").equalsIgnoreCase("1")){
								JSONArray auction_datesArray=propertyJson.getJSONArray("auctions");
								if(auction_datesArray.length() >0){
									auction_dates =new String[auction_datesArray.length()];
									auction_fromtime =new String[auction_datesArray.length()];
									auction_totime =new String[auction_datesArray.length()];
									for (int j = 0; j < auction_datesArray.length(); j++) {
										JSONObject auctionJson= auction_datesArray.getJSONObject(j);
										auction_dates[j]=auctionJson.getString("date");
										auction_fromtime[j]=auctionJson.getString("start_time");
										auction_totime[j]=auctionJson.getString("end_time");
									}
								}
							}
							// Every field is read with getString, so a missing key throws
							// JSONException. That drops the whole batch, because notifying happens
							// only after this loop finishes.
							pData = new PropertData(
									propertyJson.getString("property_id"),
									new StringBuffer(propertyJson.getString("property_description")),
									propertyJson.getString("property_address"),
									propertyJson.getString("property_price_range"),
									propertyJson.getString("email"),
									propertyJson.getString("property_agent_telphoneno"),
									propertyJson.getString("property_lat"),
									propertyJson.getString("property_lng"),
									propertyJson.getString("property_category_name"), 
									propertyJson.getString("property_category_icon"), 
									propertyJson.getString("property_category_type"), 
									propertyJson.getString("property_bedrooms"), 
									propertyJson.getString("property_bathrooms"), 
									propertyJson.getString("property_parking"), 
									propertyJson.getString("website"),
									propertyJson.getString("country"),
									propertyJson.getString("city"), 
									propertyJson.getString("surrounding_suburbs"), 
									propertyJson.getString("furnished_only"), 
									propertyJson.getString("pets_allowed"), 
									propertyJson.getString("land_size"), 
									propertyJson.getString("auction_status"),
									auction_dates,
									auction_fromtime,
									auction_totime, 
									propertyimage,
									propertyJson.getString("property_title"));

							mTempPropertyDataList.add(pData);
						}
				
						// The list is built in a temporary first and only then copied in, so a
						// parse error never leaves mPropertyDataList half-filled.
						mPropertyDataList = (ArrayList<PropertData>) mTempPropertyDataList.clone();
						
						if (!Alat.equalsIgnoreCase("") && !Alng.equalsIgnoreCase("")) {
							/********************* notify only properties not notified yet **************************/
					

							if(mPropertyDataList != null && mPropertyDataList.size() >0){
								for (PropertData propertyData : mPropertyDataList) {
									
							
								// The id is put in the map before notifying, so a property seen
								// again on the next tick is skipped. For example, ids 7 and 9 on
								// the first tick give two notifications; ids 7, 9 and 12 on the
								// next tick give only one, for 12.
								if(!propertyNotification.containsKey(propertyData.getProperty_id())){
									propertyNotification.put(propertyData.getProperty_id(), "");
									notifikasi(propertyData);
								}
								}
							}	
						}
					
						
					}else{
				
						// Clearing the map and the counter means properties returned after a
						// non-success reply are notified again, with notification ids counting up
						// from 1.
						GCMIntentService.pushnotificationcount=0;
						propertyNotification.clear();
					
					}	
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/*******************************  Notification*******************************/
	public void notifikasi(PropertData propertData) {

// This stays null unless the "notification_sound" preference is "true", which leaves the
// notification silent.
Uri sound = null;

        		// The counter is incremented first, so the first notification after a reset gets
        		// id 1. The same number serves as both the PendingIntent request code and the
        		// notification id, giving each property its own entry and its own tap target.
        		GCMIntentService.pushnotificationcount++;

        		if(Utility.getAppSharedPreference(context, "notification_sound").equalsIgnoreCase("true")){
					sound=RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
        		
        		
        	// Adapter updates must happen on the main thread, so the refresh is posted to a
        	// main-looper handler rather than run here.
        	if(refresh == null ){
        			refresh = new Handler(Looper.getMainLooper());
        		}
        		refresh.post(new Runnable() {
        			public void run() {
        				if(MainActivity.adapter != null){
        				MainActivity.adapter.notifyDataSetChanged();
        				}
        		}});
        		
        		
        		
        		//notification
              NotificationCompat.Builder mBuilder =
        				new NotificationCompat.Builder(context)
        				.setSmallIcon(R.drawable.ic_launcher)
        				.setContentTitle(context.getString(R.string.app_name))
        				.setSound(sound)
        				.setAutoCancel(true)
        				.setContentText(propertData.getproperty_title());
        		

        		// Tapping the notification opens PropertyDetail, with the property serialized
        		// under the key "property".
        		Intent resultIntent = new Intent(context, PropertyDetail.class);
        		
        		
        		Bundle b = new Bundle();
        		b.putSerializable("property", propertData);
        		resultIntent.putExtras(b);

        		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        		// This builds the back stack from the parents declared for SplashScreen, so going
        		// back from PropertyDetail passes through them.
        		stackBuilder.addParentStack(SplashScreen.class);
        		// Adds the Intent that starts the Activity to the top of the stack
        		stackBuilder.addNextIntent(resultIntent);
        		
        		// Gets a PendingIntent containing the entire back stack
        		PendingIntent resultPendingIntent =
        				stackBuilder.getPendingIntent(GCMIntentService.pushnotificationcount,PendingIntent.FLAG_UPDATE_CURRENT);
        		// FLAG_UPDATE_CURRENT applies when a request code is reused after a counter reset:
        		// the existing PendingIntent then takes the new property's extras.
        		mBuilder.setContentIntent(resultPendingIntent);

        		
        		NotificationManager mNotificationManager =
        				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        		// Because the id comes from the shared counter, a notification with id 1 posted
        		// after a reset replaces any notification with id 1 that is still shown.
        		mNotificationManager.notify(GCMIntentService.pushnotificationcount, mBuilder.build());
	}

	/******************************* Notification*******************************/

}
