/*
 * Receives push messages through the GCM client library and turns each one into a system
 * notification that opens a property detail screen. onMessage checks the notification preference
 * and hands the JSON payload to generateNotification. That method parses every entry of the
 * payload's property array into PropertData objects, bumps the shared static counter, asks the
 * main thread to refresh MainActivity's adapter, and builds the notification. The counter serves
 * as both notification id and PendingIntent request code. Registration stores the device id in
 * SplashScreen's static field and in preferences, and getSenderIds supplies SplashScreen.SenderId.
 */
package com.miribex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.miribex.model.PropertData;
import com.miribex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    // Log cat
    private static final String TAG = "Push Notification Demo GCMIntentService";

    /**
     * Counts notifications posted since the class was loaded, and is incremented before each
     * notify, so the first message uses id 1 and the second id 2. Being static, it is shared by
     * all instances of this service and starts again at 0 when the process restarts.
     */
    public static int pushnotificationcount = 0;
    /**
     * Created lazily on the first message and bound to the main looper, so work posted to it runs
     * on the UI thread.
     */
    Handler refresh;

    @Override
    protected void onError(Context context, String errorId) {
        // Only these six error ids are logged, compared ignoring case; any other id falls through
        // with no action.
        if ("ACCOUNT_MISSING".equalsIgnoreCase(errorId)) {
            Log.v(TAG, "Error Account Missing");
        } else if ("AUTHENTICATION_FAILED".equalsIgnoreCase(errorId)) {
            Log.v(TAG, "Error Authentication Failed");
        } else if ("INVALID_PARAMETERS".equalsIgnoreCase(errorId)) {
            Log.v(TAG, "Error Invalid Parameters");
        } else if ("INVALID_SENDER".equalsIgnoreCase(errorId)) {
            Log.v(TAG, "Error Invalid Sender");
        } else if ("PHONE_REGISTRATION_ERROR".equalsIgnoreCase(errorId)) {
            Log.v(TAG, "Error Phone Registration Error");
        } else if ("SERVICE_NOT_AVAILABLE".equalsIgnoreCase(errorId)) {
            Log.v(TAG, "Error Service Not Available");
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        // A notification is built only when the stored "notification" preference equals "true",
        // ignoring case; otherwise the message is dropped and the counter is left unchanged.
        if (Utility.getAppSharedPreference(context, "notification").equalsIgnoreCase("true")) {
            generateNotification(context, message);
        }
    }

    private void generateNotification(Context context, String message) {
        ArrayList<PropertData> mTempPropertyDataList = new ArrayList<>();
        try {
            // The payload must be an object holding a "property" array; a missing key or field
            // throws JSONException, which is caught below.
            JSONObject resultObject = new JSONObject(message);
            JSONArray propertyArray = resultObject.getJSONArray("property");
            for (int i = 0; i < propertyArray.length(); i++) {
                JSONObject propertyJson = propertyArray.getJSONObject(i);
                JSONArray pImageArray = propertyJson.getJSONArray("property_images");
                // Stays null when the property has no images, rather than becoming an empty array.
                String[] propertyimage = null;
                if (pImageArray.length() > 0) {
                    propertyimage = new String[pImageArray.length()];
                    for (int j = 0; j < pImageArray.length(); j++) {
                        propertyimage[j] = pImageArray.getString(j);
                    }
                }
                //auction details-----------------------------------------
                String[] auction_dates = null;
                String[] auction_fromtime = null;
                String[] auction_totime = null;
                // Auction arrays are filled only for "Buy" properties whose auction_status is "1";
                // for any other property, or an empty auctions list, all three stay null. With two
                // auction entries, each array gets two slots, and index j of each holds the same
                // auction's date, start time and end time.
                if (propertyJson.getString("property_category_type").equalsIgnoreCase("Buy") && propertyJson.getString("auction_status").equalsIgnoreCase("1")) {
                    JSONArray auction_datesArray = propertyJson.getJSONArray("auctions");
                    if (auction_datesArray.length() > 0) {
                        auction_dates = new String[auction_datesArray.length()];
                        auction_fromtime = new String[auction_datesArray.length()];
                        auction_totime = new String[auction_datesArray.length()];
                        for (int j = 0; j < auction_datesArray.length(); j++) {
                            JSONObject auctionJson = auction_datesArray.getJSONObject(j);
                            auction_dates[j] = auctionJson.getString("date");
                            auction_fromtime[j] = auctionJson.getString("start_time");
                            auction_totime[j] = auctionJson.getString("end_time");
                        }
                    }
                }

                // Arguments are positional, so their order must match the PropertData constructor.
                PropertData pData = new PropertData(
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
        } catch (JSONException e) {
            // A parse failure stops the loop but still lets a notification be posted; the list
            // then holds only the properties parsed before the error, possibly none.
            e.printStackTrace();
        }
        pushnotificationcount++;
        if (refresh == null) {
            refresh = new Handler(Looper.getMainLooper());
        }
        // onMessage runs on the IntentService worker thread, so the adapter refresh is posted to
        // the main thread; it is skipped when MainActivity has no adapter.
        refresh.post(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.adapter != null) {
                    MainActivity.adapter.notifyDataSetChanged();
                }
            }
        });


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(getString(R.string.lblnewproperty));
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // The notification_sound preference decides the sound: "true" keeps the default
        // notification tone, and anything else clears it.
        if (Utility.getAppSharedPreference(context, "notification_sound").equalsIgnoreCase("true")) {
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        } else {
            mBuilder.setSound(null);
        }
        Bundle b = null;
        // Only the first parsed property is attached, as a clone serialized into the bundle under
        // "property". If the list is empty or cloning throws, the detail intent carries no extras.
        if (!mTempPropertyDataList.isEmpty()) {
            PropertData selectedData = null;
            try {
                selectedData = (PropertData) mTempPropertyDataList.get(0).clone();
                b = new Bundle();
                b.putSerializable("property", selectedData);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        Intent resultIntent = new Intent(context, PropertyDetail.class);
        if (b != null) {
            resultIntent.putExtras(b);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Places the parent activities declared for SplashScreen in the manifest beneath
        // PropertyDetail, so Back from the notification leads through them instead of leaving the
        // app.
        stackBuilder.addParentStack(SplashScreen.class);
        stackBuilder.addNextIntent(resultIntent);
        // The notification's id is also its request code, so each notification keeps its own
        // PendingIntent and opens its own property.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        pushnotificationcount,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because each message gets a new id, earlier notifications stay visible rather than being
        // replaced.
        mNotificationManager.notify(pushnotificationcount, mBuilder.build());
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        // The registration id is kept in SplashScreen's static field for this process and is also
        // saved as the "push_id" preference.
        SplashScreen.reg_IDDevice = regId;
        // Sets GCMRegistrar's registered-on-server flag directly; this method makes no server call
        // itself.
        GCMRegistrar.setRegisteredOnServer(getApplicationContext(), true);
        Log.v(TAG, "Successfull Registration");
        Utility.savePreference(getApplicationContext(), "push_id", regId);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {

    }

    @Override
    protected String[] getSenderIds(Context context) {
        // Registration uses a single sender, read from SplashScreen.SenderId each time the library
        // asks.
        return new String[] {SplashScreen.SenderId};
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        // Defers to the library's default handling, and no notification is shown for deleted
        // messages.
        super.onDeletedMessages(context, total);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // Returns the base class's decision on whether to retry after this error.
        return super.onRecoverableError(context, errorId);
    }

}
