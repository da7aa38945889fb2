/*
 * Shows the property notifications for this device in a list. Each time the view is created, the
 * list is emptied and the web service is asked for the notifications tied to the stored device id,
 * with a progress dialog shown while the request is pending. The callback parses the JSON reply
 * into PropertData items and hands them to a FeedAdapter. A tap on a row opens PropertyDetail with
 * a copy of that item. The request and the callback share the one dialog, which is cancelled once
 * a reply is handled or when there is no network.
 */
package com.miribex.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.PropertyDetail;
import com.miribex.R;
import com.miribex.SplashScreen;
import com.miribex.adapter.FeedAdapter;
import com.miribex.custom.CustomFragment;
import com.miribex.interfaces.ResponceInterface;
import com.miribex.model.PropertData;
import com.miribex.utils.CommonTask;
import com.miribex.utils.ConnectionClass;
import com.miribex.utils.TransparentProgressDialog;
import com.miribex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList extends CustomFragment {
	private View mview;
	private Activity mActivity;
	private FeedAdapter mFeedAdapter;
	/**
	 * Replaced by a new list on each successful reply rather than refilled; the click listener
	 * reads it when the tap happens, so it always follows the newest reply.
	 */
	private ArrayList<PropertData> mPropertyDataList;
	private ListView mPropertList;
	/**
	 * Created once and reused across fetches; the request shows it and the callback cancels it.
	 */
	private TransparentProgressDialog mTdialogue;
	private int mPageSize = 10;
	int sortType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EasyTracker.getInstance(getActivity());
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.feed, null);
		setHasOptionsMenu(true);
		mActivity = getActivity();
		// Called on every view creation, so returning to this screen refetches the list.
		setFeedList(false);
		return mview;
	}

	private void setFeedList(boolean sort) {
		if (mPropertyDataList == null) {
			mPropertyDataList = new ArrayList<PropertData>();
		}
		mPropertyDataList.clear();
		if(mTdialogue == null){
			mTdialogue = new TransparentProgressDialog(getActivity(), R.drawable.preloader);
		}
		// Looked up again each time because mview is inflated anew in onCreateView.
		mPropertList = (ListView) mview.findViewById(R.id.list);
		// A new view's list gets a new adapter with the next response.
		mFeedAdapter = null;
		mPropertList.setFooterDividersEnabled(false);
		feedWsCall(sortType);
	}

	private void feedWsCall(int sort) {
		if (ConnectionClass.isNetworkAvailable(mActivity)) {
			// Shown only if not already visible, so overlapping fetches do not stack dialogs.
			if(mTdialogue != null && !mTdialogue.isShowing()){
				mTdialogue.show();
			}
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			// The request carries a single parameter: the device id kept in the shared
			// preferences.
			listValue.add(new BasicNameValuePair("device_id", Utility.getAppSharedPreference(getActivity()
					.getApplicationContext(), "device_id")));
			Log.d("", "***listValue**" + listValue.toString());
			new CommonTask(getActivity(), mActivity.getString(R.string.WS_GETNOTIFICATIONLIST), listValue, callBackFromServer,mActivity.getString(R.string.WS_GETNOTIFICATIONLIST)).execute();
		} else {
			// Without a network no request is made, so any open dialog is closed here before the
			// alert.
			if(mTdialogue != null && mTdialogue.isShowing()){
				mTdialogue.cancel();
			}
			Utility.showAlert(mActivity, getString(R.string.lblinternetcheck));
		}

	}

	// Parses the notification property list returned by the web service and fills the list view
	ResponceInterface callBackFromServer = new ResponceInterface() {
		@Override
		public void onResponse(String result, String web) {
			// The reply arrives asynchronously; if the fragment has been detached by then,
			// getString and the views are unusable, so the whole reply, including closing the
			// dialog, is skipped.
			if(isAdded()){
				if(result != null){
					Log.d("", "***result**" + result);
					try {
						JSONObject resultObject = new JSONObject(result);
						String message = resultObject.getString("msg");
						// Any msg other than "success" (case ignored) shows the no-data alert and
						// leaves the list as it was.
						if(message.equalsIgnoreCase("success")){
							ArrayList<PropertData> mTempPropertyDataList = new ArrayList<PropertData>();
							JSONArray propertyArray = resultObject.getJSONArray("property");
							for(int i = 0; i < propertyArray.length(); i++){
								JSONObject propertyJson = propertyArray.getJSONObject(i);			
								String[] propertyimage = null;
								JSONArray pImageArray = propertyJson.getJSONArray("property_images");
								// An empty image array leaves propertyimage null rather than a
								// zero-length array.
								if (pImageArray.length() > 0) {
									propertyimage = new String[pImageArray.length()];
									for (int j = 0; j < pImageArray.length(); j++) {
										propertyimage[j] = pImageArray.getString(j);
									}
								}
								String[] auction_dates = null;
								String[] auction_fromtime = null;
								String[] auction_totime = null;								
								// The auction arrays are filled only for the "Buy" category with
								// auction_status "1" and a non-empty auctions array; otherwise all
								// three stay null. They are parallel: index j holds the date,
								// start and end of the same auction.
								if (propertyJson.getString("property_category_type").equalsIgnoreCase("Buy")) {
									if (propertyJson.getString("auction_status").equalsIgnoreCase("1")) {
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
								}
								// Every key is read with getString, so one missing key throws
								// JSONException. That aborts the whole reply, and none of its
								// items are shown, not only the faulty one.
								PropertData pData = new PropertData(propertyJson.getString("property_id"), new StringBuffer(propertyJson.getString("property_description")), propertyJson.getString("property_address"), propertyJson.getString("property_price_range"), propertyJson.getString("email"),
										propertyJson.getString("property_agent_telphoneno"), propertyJson.getString("property_lat"), propertyJson.getString("property_lng"),propertyJson.getString("property_category_name"),
										propertyJson.getString("property_category_icon"),propertyJson.getString("property_category_type"),propertyJson.getString("property_bedrooms"),propertyJson.getString("property_bathrooms"),
										propertyJson.getString("property_parking"),propertyJson.getString("website"),propertyJson.getString("country"),propertyJson.getString("city"),propertyJson.getString("surrounding_suburbs"),
										propertyJson.getString("furnished_only"),propertyJson.getString("pets_allowed"),propertyJson.getString("land_size"), propertyJson.getString("auction_status"), auction_dates,
										auction_fromtime, auction_totime, propertyimage,
										propertyJson.getString("property_title"));
								mTempPropertyDataList.add(pData);
							}
							mPropertyDataList = (ArrayList<PropertData>) mTempPropertyDataList.clone();
							Log.d("", "***sPropertyDataList**" + mPropertyDataList.size());
							// setFeedList nulls the adapter, so the first reply for a view creates
							// it and attaches it to that view's list; later replies only swap its
							// data.
							if (mFeedAdapter == null) {
								mFeedAdapter = new FeedAdapter(mActivity, mPropertyDataList, false, callBackFromServer,
										SplashScreen.mScreenWidth);
								mPropertList.setAdapter(mFeedAdapter);
							}else{
								mFeedAdapter.setDynamicPropertyData(mPropertyDataList, SplashScreen.mScreenWidth);
							}
							mPropertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
									if(mPropertyDataList != null){
										PropertData selectedData;
										try {
											// A clone is sent, so the detail screen works on its
											// own serialized copy and never on the list entry.
											selectedData = (PropertData) mPropertyDataList.get(pos).clone();
											Bundle bundle = new Bundle();
											bundle.putSerializable("property", selectedData);
											startActivity(new Intent(getActivity(), PropertyDetail.class).putExtras(bundle));
										} catch (CloneNotSupportedException e) {
											e.printStackTrace();
										}
									}
								}
							});			
						} else {
							Utility.showAlert(mActivity,getString(R.string.lblnodatafound));
						}
					} catch (JSONException e) {
						// Parse errors are only logged: no alert is shown, but the dialog is still
						// closed below.
						e.printStackTrace();
					}
				} else {
					Utility.showAlert(mActivity,getString(R.string.lblinternetcheck));
				}
				// Reached on every path: success, failed status, null result or parse error.
				if(mTdialogue != null && mTdialogue.isShowing()){
					mTdialogue.cancel();
				}
			}
		}
	};
}
