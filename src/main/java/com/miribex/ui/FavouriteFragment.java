/*
 * Shows this device's favourite properties, loaded from the server in growing pages and deletable
 * row by row. setFeedList resets the list, attaches a load-more footer button and calls
 * favouriteWsCall, which sends the device id and mPageSize. One callback serves three tags: a
 * delete tap carrying a row index, the delete reply, and the list reply. A list reply is parsed
 * into PropertData rows that replace the whole list. setFavouriteAdapter then binds or refreshes
 * the adapter, shows the footer and grows mPageSize when the page is full, and wires item clicks
 * to PropertyDetail.
 */
package com.miribex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

public class FavouriteFragment extends CustomFragment {
	private View mview;
	/**
	 * Activity captured in onCreateView; used for requests, preferences and alerts.
	 */
	private Activity mActivity;
	/**
	 * Replaced wholesale by each successful list reply; delete and item click both index into it
	 * by row position, so it must match the adapter's order.
	 */
	private ArrayList<PropertData> mPropertyFavouriteDataList;
	private ListView mPropertList;
	private FeedAdapter mFeedAdapter;
	private Button btnAddMore;
	private TransparentProgressDialog mTdialogue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.feed, null);
		setHasOptionsMenu(false);
		mActivity = getActivity();
		// set feed list adapter
		setFeedList(false);
		return mview;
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

	/**
	 * Row index of the pending delete. It is saved when the delete tap is reported and read when
	 * the server confirms, to drop that row.
	 */
	int position;

	/* call back from server */
	ResponceInterface callBackFromServer = new ResponceInterface() {
		@Override
		public void onResponse(final String result, final String webURL) {
			if (isAdded()) {
				if (result != null) {

					try {
						// This tag is not one of the service names used for requests; its result
						// is parsed as a row index, and that row's property id is sent for
						// deletion.
						if (webURL.equalsIgnoreCase("deletefavourite")) {
							position = Integer.parseInt(result);

							deleteFavouriteWsCall(mPropertyFavouriteDataList
									.get(Integer.parseInt(result))
									.getProperty_id());

						} else if (webURL
								.equalsIgnoreCase(getString(R.string.WS_DELETEFAVOURITE))) {
							JSONObject resultObject = new JSONObject(result);
							String code = resultObject.getString("msg");
							// Only a "success" message removes the row; any other message leaves
							// the list as it was.
							if (code.equalsIgnoreCase("success")) {
								Utility.showAlert(
										mActivity,
										getString(R.string.lbldeletedsuccessfully));
								// delete from the list and refresh the changes
								mPropertyFavouriteDataList.remove(position);
								setFavouriteAdapter();
							}
						} else {

							JSONObject resultObject = new JSONObject(result);
							String message = resultObject.getString("msg");
							if (message.equalsIgnoreCase("success")) {
								// Rows are collected in a temporary list first, so a JSONException
								// partway jumps to the catch before the shown list is touched.
								ArrayList<PropertData> mTempPropertyDataList = new ArrayList<PropertData>();
								JSONArray propertyArray = resultObject
										.getJSONArray("favorite-list");
								for (int i = 0; i < propertyArray.length(); i++) {
									JSONObject propertyJson = propertyArray
											.getJSONObject(i);
									// A missing "property_images" key throws and discards the
									// whole reply; an empty image array leaves propertyimage null
									// rather than an empty array.
									JSONArray pImageArray=propertyJson.getJSONArray("property_images");
									String[] propertyimage = null;
									if (pImageArray.length() > 0) {
										propertyimage = new String[pImageArray.length()];
										for (int j = 0; j < pImageArray.length(); j++) {
											propertyimage[j] = pImageArray.getString(j);
										}
									}
									// The auction arrays stay null unless the category type is
									// "Buy", auction_status is "1" and there is at least one
									// auction.
									String[] auction_dates = null,
									auction_fromtime = null, auction_totime = null;
									
									if ((propertyJson.getString(
											"property_category_type")
											.equalsIgnoreCase("Buy"))
											&& propertyJson.getString(
													"auction_status")
													.equalsIgnoreCase("1")) {
										JSONArray auction_datesArray = propertyJson
												.getJSONArray("auctions");
										if (auction_datesArray.length() > 0) {
											auction_dates = new String[auction_datesArray
													.length()];
											auction_fromtime = new String[auction_datesArray
													.length()];
											auction_totime = new String[auction_datesArray
													.length()];

											// The three arrays are parallel: index j holds the
											// date, start_time and end_time of the j-th auction.
											for (int j = 0; j < auction_datesArray
													.length(); j++) {
												JSONObject auctionJson = auction_datesArray
														.getJSONObject(j);

												auction_dates[j] = auctionJson
														.getString("date");

												auction_fromtime[j] = auctionJson
														.getString("start_time");

												auction_totime[j] = auctionJson
														.getString("end_time");

											}
										}
									}
									// Every field is read with getString, which throws if the key
									// is absent, so one missing field in any row drops the entire
									// reply into the catch.
									PropertData pData = new PropertData(
											propertyJson
													.getString("property_id"),
											new StringBuffer(
													propertyJson
															.getString("property_description")),
											propertyJson
													.getString("property_address"),
											propertyJson
													.getString("property_price_range"),
											propertyJson.getString("email"),
											propertyJson
													.getString("property_agent_telphoneno"),
											propertyJson
													.getString("property_lat"),
											propertyJson
													.getString("property_lng"),
											propertyJson
													.getString("property_category_name"),
											propertyJson
													.getString("property_category_icon"),
											propertyJson
													.getString("property_category_type"),
											propertyJson
													.getString("property_bedrooms"),
											propertyJson
													.getString("property_bathrooms"),
											propertyJson
													.getString("property_parking"),
											propertyJson.getString("website"),
											propertyJson.getString("country"),
											propertyJson.getString("city"),
											propertyJson
													.getString("surrounding_suburbs"),
											propertyJson
													.getString("furnished_only"),
											propertyJson
													.getString("pets_allowed"),
											propertyJson
													.getString("land_size"),
											propertyJson
													.getString("auction_status"),
											auction_dates, auction_fromtime,
											auction_totime,propertyimage,propertyJson
													.getString("property_title"));
									mTempPropertyDataList.add(pData);

								}
								// The footer is removed first. setFavouriteAdapter adds it back
								// only when the new count fills the page.
								mPropertList.removeFooterView(btnAddMore);
								// clone returns Object, hence the cast; the field ends up with its
								// own list object, separate from the temporary one.
								mPropertyFavouriteDataList = (ArrayList<PropertData>) mTempPropertyDataList
										.clone();
								setFavouriteAdapter();
							} else {

								// The list and footer keep their current state when the server
								// reports no favourites.
								Utility.showAlert(mActivity,
										getString(R.string.lblnodatafound));

							}
						}
					} catch (JSONException e) {
						// Parse errors are only logged; the dialog is still cancelled below.
						e.printStackTrace();
					}

				} else {
					// no internet
					Utility.showAlert(mActivity,
							getString(R.string.lblinternetcheck));

				}

				if (mTdialogue != null && mTdialogue.isShowing()) {
					mTdialogue.cancel();
				}
			}
		}
	};
	/**
	 * Number of items requested. It grows by ten whenever a response fills the page. For
	 * example, 10 rows for a page of 10 means the next load-more asks for 20.
	 */
	private int mPageSize = 10;

	/* get favourite ws calling */
	private void setFeedList(boolean sort) {
		// clear all data from the list
		if (mPropertyFavouriteDataList == null) {
			// Created lazily and then emptied, so a fresh view starts with no rows until the first
			// reply.
			mPropertyFavouriteDataList = new ArrayList<PropertData>();
		}
		mPropertyFavouriteDataList.clear();
		// create progress dialogue
		if (mTdialogue == null) {
			mTdialogue = new TransparentProgressDialog(getActivity(),
					R.drawable.preloader);
		}
		// initialize property list
		mPropertList = (ListView) mview.findViewById(R.id.list);
		// A new view's list gets a new adapter with the next response.
		mFeedAdapter = null;
		// A new footer button is made for each view and attached before any adapter is set on this
		// ListView.
		btnAddMore = new Button(mActivity);
		btnAddMore.setText(getString(R.string.lblloadmore));
		btnAddMore.setTextColor(Color.WHITE);
		btnAddMore.setBackgroundResource(R.drawable.green_btn);
		mPropertList.addFooterView(btnAddMore);
		mPropertList.setFooterDividersEnabled(false);
		btnAddMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Load more re-requests from the start with the larger mPageSize; the reply
				// replaces the list rather than appending to it.
				favouriteWsCall();
			}
		});
		favouriteWsCall();
	}

	/* method for delete favourite ws call */
	private void deleteFavouriteWsCall(String property_id) {
		if (ConnectionClass.isNetworkAvailable(mActivity)) {
			// display progress dialogue
			if (mTdialogue != null && !mTdialogue.isShowing()) {
				mTdialogue.show();
			}
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			// The device id comes from shared preferences; the reply is tagged with the delete
			// service name, so it lands in the delete-success branch.
			listValue.add(new BasicNameValuePair("device_id", Utility
					.getAppSharedPreference(mActivity, "device_id")));
			listValue.add(new BasicNameValuePair("property_id",
					String.valueOf(property_id)));

			new CommonTask(getActivity(),
					mActivity.getString(R.string.WS_DELETEFAVOURITE), listValue,
					callBackFromServer, mActivity
							.getString(R.string.WS_DELETEFAVOURITE)).execute();
		} else {
			if (mTdialogue != null && mTdialogue.isShowing()) {
				mTdialogue.cancel();
			}
			Utility.showAlert(mActivity, getString(R.string.lblinternetcheck));
			// set favourite adapter
			if (mPropertyFavouriteDataList != null) {
				mFeedAdapter = new FeedAdapter(mActivity,
						mPropertyFavouriteDataList, true, callBackFromServer,
						SplashScreen.mScreenWidth);
				mPropertList.setAdapter(mFeedAdapter);
			}
		}
	}

	/* method for get favourite ws call */
	private void favouriteWsCall() {

		if (ConnectionClass.isNetworkAvailable(mActivity)) {
			// display progress dialogue
			if (mTdialogue != null && !mTdialogue.isShowing()) {
				mTdialogue.show();
			}
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			listValue.add(new BasicNameValuePair("device_id", Utility
					.getAppSharedPreference(mActivity, "device_id")));
			// pagesize is the total number of rows wanted, not a page index.
			listValue.add(new BasicNameValuePair("pagesize", String
					.valueOf(mPageSize)));

			new CommonTask(getActivity(),
					mActivity.getString(R.string.WS_GETFAVOURITELSITING),
					listValue, callBackFromServer, mActivity
							.getString(R.string.WS_GETFAVOURITELSITING))
					.execute();
		} else {
			if (mTdialogue != null && mTdialogue.isShowing()) {
				mTdialogue.cancel();
			}
			Utility.showAlert(mActivity, getString(R.string.lblinternetcheck));
			// set favourite adapter
			if (mPropertyFavouriteDataList != null) {
				mFeedAdapter = new FeedAdapter(mActivity,
						mPropertyFavouriteDataList, true, callBackFromServer,
						SplashScreen.mScreenWidth);
				mPropertList.setAdapter(mFeedAdapter);
			}
		}
	}

	/**
	 * Binds the adapter on the first reply for this view and refreshes it on later ones, then
	 * decides whether to offer load more.
	 */
	private void setFavouriteAdapter() {
		// setting adapter to property list
		if (mFeedAdapter == null) {
			mFeedAdapter = new FeedAdapter(mActivity,
					mPropertyFavouriteDataList, true, callBackFromServer,
					SplashScreen.mScreenWidth);
			// The adapter is set with the footer on, so the list wraps it for footers.
			mPropertList.addFooterView(btnAddMore);
			mPropertList.setAdapter(mFeedAdapter);
			// The footer is taken off again right away, so only the page-full check below decides
			// whether it is shown.
			mPropertList.removeFooterView(btnAddMore);
		} else {
			// refresh data in the adapter
			mFeedAdapter.setDynamicPropertyData(mPropertyFavouriteDataList,
					SplashScreen.mScreenWidth);
		}
		// a full page means more may follow, so offer load more
		if (mFeedAdapter.getCount() == mPageSize) {
			mPropertList.addFooterView(btnAddMore);
			mPageSize = mPageSize + 10;
		}
		// on item click listener to the property list
		mPropertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// display property detail screen
				if (mPropertyFavouriteDataList != null) {
					try {
						// The detail screen gets a copy, not the list's own object; if cloning
						// fails, the error is logged and no screen opens.
						PropertData selectedData = (PropertData) mPropertyFavouriteDataList
								.get(pos).clone();
						Bundle b = new Bundle();
						b.putSerializable("property", selectedData);
						startActivity(new Intent(getActivity(),
								PropertyDetail.class).putExtras(b));
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
