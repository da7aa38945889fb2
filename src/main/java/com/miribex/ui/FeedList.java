/*
 * Shows a paged, sortable list of properties fetched from a web service inside a fragment.
 * Creating the view builds a load-more footer and sends the first request; the footer, the sort
 * dialog and each response share the page size and sort type fields. Every request asks for the
 * list from the start with a growing page size. The response callback parses the reply, replaces
 * the list, sets or refreshes the adapter, decides whether the footer stays, and wires item clicks
 * to the detail screen. A progress dialog shown before each request is cancelled when the response
 * is handled.
 */
package com.miribex.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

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

public class FeedList extends CustomFragment {

	/**
	 * Items of the latest successful response, replaced whole on each one and read by the
	 * item-click listener by list position.
	 */
	private ArrayList<PropertData> mPropertyDataList;
	private ListView mPropertList;
	private FeedAdapter mFeedAdapter;
	private View mview;
	/**
	 * Number of items requested; starts at 10, grows by 10 after each full page and goes back to
	 * 10 when a sort is chosen.
	 */
	private int mPageSize = 10;
	private TransparentProgressDialog mTdialogue;
	private Activity mActivity;
	private Button btnAddMore;
	/**
	 * Index into the sort options array; sent as the sort parameter and used as the checked entry
	 * of the sort dialog.
	 */
	int sortType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.feed, null);
		setHasOptionsMenu(true);
		mActivity = getActivity();
		// Needs mview and mActivity set just above, since it looks up the list and builds the
		// footer button from them.
		setFeedList(false);
		return mview;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance(getActivity());
	}

	/* track screen */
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

	private void setFeedList(boolean sort) {
		if (mPropertyDataList == null) {
			mPropertyDataList = new ArrayList<PropertData>();
		}
		mPropertyDataList.clear();
		if (mTdialogue == null) {
			mTdialogue = new TransparentProgressDialog(getActivity(), R.drawable.preloader);
		}
		mPropertList = (ListView) mview.findViewById(R.id.list);
		// A new view's list gets a new adapter with the next response.
		mFeedAdapter = null;

		btnAddMore = new Button(mActivity);
		btnAddMore.setText(getString(R.string.lblloadmore));
		btnAddMore.setTextColor(Color.WHITE);
		btnAddMore.setBackgroundResource(R.drawable.green_btn);
		mPropertList.addFooterView(btnAddMore);

		mPropertList.setFooterDividersEnabled(false);

		// Load more repeats the same request; the larger mPageSize set by the last full response
		// makes it return more items.
		btnAddMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				feedWsCall(sortType);
			}
		});
		feedWsCall(sortType);
	}

	/**
	 * The reply always holds the list from the start, so each one replaces what is shown rather
	 * than appending to it.
	 */
	ResponceInterface callBackFromServer = new ResponceInterface() {

		@Override
		public void onResponse(String result, String web) {
			// Skipped when the fragment is no longer attached, since getString and the list view
			// belong to it; in that case the progress dialog is not cancelled here either.
			if (isAdded()) {
				if (result != null) {
					Log.d("", "***result**" + result);
					try {
						// A missing key or wrong type in any property throws JSONException, which
						// drops the whole reply: the shown list stays as it was and only the
						// dialog is cancelled.
						JSONObject resultObject = new JSONObject(result);
						String message = resultObject.getString("msg");
						if (message.equalsIgnoreCase("success")) {
							ArrayList<PropertData> mTempPropertyDataList = new ArrayList<PropertData>();
							JSONArray propertyArray = resultObject.getJSONArray("property");
							for (int i = 0; i < propertyArray.length(); i++) {
								JSONObject propertyJson = propertyArray.getJSONObject(i);
								JSONArray pImageArray = propertyJson.getJSONArray("property_images");
								// Stays null, not an empty array, when the property has no images.
								String[] propertyimage = null;
								if (pImageArray.length() > 0) {
									propertyimage = new String[pImageArray.length()];
									for (int j = 0; j < pImageArray.length(); j++) {
										propertyimage[j] = pImageArray.getString(j);
									}
								}
								String[] auction_dates = null;
								String[] auction_fromtime = null;
								String[] auction_totime = null;
								// Auction times are read only for Buy properties with
								// auction_status 1; for all others the three arrays stay null.
								if (propertyJson.getString("property_category_type").equalsIgnoreCase("Buy")
										&& propertyJson.getString("auction_status").equalsIgnoreCase("1")) {
									JSONArray auction_datesArray = propertyJson.getJSONArray("auctions");
									if (auction_datesArray.length() > 0) {
										auction_dates = new String[auction_datesArray.length()];
										auction_fromtime = new String[auction_datesArray.length()];
										auction_totime = new String[auction_datesArray.length()];

										// The three arrays are filled at the same index, so the
										// date, start and end of one auction share position j.
										for (int j = 0; j < auction_datesArray.length(); j++) {
											JSONObject auctionJson = auction_datesArray.getJSONObject(j);
											auction_dates[j] = auctionJson.getString("date");
											auction_fromtime[j] = auctionJson.getString("start_time");
											auction_totime[j] = auctionJson.getString("end_time");
										}
									}
								}

								PropertData pData = new PropertData(propertyJson.getString("property_id"),
										new StringBuffer(propertyJson.getString("property_description")),
										propertyJson.getString("property_address"), propertyJson.getString("property_price_range"),
										propertyJson.getString("email"), propertyJson.getString("property_agent_telphoneno"),
										propertyJson.getString("property_lat"), propertyJson.getString("property_lng"),
										propertyJson.getString("property_category_name"),
										propertyJson.getString("property_category_icon"),
										propertyJson.getString("property_category_type"),
										propertyJson.getString("property_bedrooms"), propertyJson.getString("property_bathrooms"),
										propertyJson.getString("property_parking"), propertyJson.getString("website"),
										propertyJson.getString("country"), propertyJson.getString("city"),
										propertyJson.getString("surrounding_suburbs"), propertyJson.getString("furnished_only"),
										propertyJson.getString("pets_allowed"), propertyJson.getString("land_size"),
										propertyJson.getString("auction_status"), auction_dates, auction_fromtime, auction_totime,
										propertyimage, propertyJson.getString("property_title"));
								mTempPropertyDataList.add(pData);
							}
							// A shallow copy of the parsed list becomes the shown list, and the
							// adapter is given this same list object.
							mPropertyDataList = (ArrayList<PropertData>) mTempPropertyDataList.clone();
							// The adapter is null after setFeedList, so the first reply creates
							// and sets it and later replies only hand it the new list.
							if (mFeedAdapter == null) {
								mFeedAdapter = new FeedAdapter(mActivity, mPropertyDataList, false, callBackFromServer,
										SplashScreen.mScreenWidth);
								mPropertList.setAdapter(mFeedAdapter);
							} else {
								mFeedAdapter.setDynamicPropertyData(mPropertyDataList, SplashScreen.mScreenWidth);
							}
							// The footer is taken off only after the adapter is set with it, so
							// the list wraps the adapter for footers. It is re-added only when the
							// page was full. For example, 20 items for a page of 20 keeps load
							// more and asks for 30 next time, while 23 items means the end was
							// reached.
							mPropertList.removeFooterView(btnAddMore);
							if (mFeedAdapter.getCount() == mPageSize) {
								mPropertList.addFooterView(btnAddMore);
								mPageSize = mPageSize + 10;
							}

							// Set again on each reply; it reads mPropertyDataList at click time,
							// so it sees the latest list.
							mPropertList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
									if (mPropertyDataList != null) {
										try {
											// A clone of the item, not the list entry itself, goes
											// into the Bundle for the detail screen.
											PropertData selectedData = (PropertData) mPropertyDataList.get(pos).clone();
											Bundle b = new Bundle();
											b.putSerializable("property", selectedData);
											startActivity(new Intent(getActivity(), PropertyDetail.class).putExtras(b));
										} catch (CloneNotSupportedException e) {
											e.printStackTrace();
										}
									}
								}
							});

						} else {
							// A reply whose msg is not success shows the no-data alert and leaves
							// the current list as it is.
							Utility.showAlert(mActivity, getString(R.string.lblnodatafound));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A null result is treated as a connection failure.
					Utility.showAlert(mActivity, getString(R.string.lblinternetcheck));
				}
				// Runs after success, failure and parse errors alike, so the dialog shown by
				// feedWsCall is closed in each case.
				if (mTdialogue != null && mTdialogue.isShowing()) {
					mTdialogue.cancel();
				}
			}
		}
	};

	private void feedWsCall(int sort) {
		if (ConnectionClass.isNetworkAvailable(mActivity)) {
			// Guarded so that a request sent while the dialog is already up does not show it
			// again.
			if (mTdialogue != null && !mTdialogue.isShowing()) {
				mTdialogue.show();
			}
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			// The server is asked for pagesize items from the start, for example 10 first, then 20
			// after a full first page.
			listValue.add(new BasicNameValuePair("pagesize", String.valueOf(mPageSize)));
			listValue.add(new BasicNameValuePair("sort", String.valueOf(sort)));
			Log.d("", "***listValue**" + listValue.toString());
			new CommonTask(getActivity(), mActivity.getString(R.string.WS_GETFEEDDETAILS), listValue, callBackFromServer,
					mActivity.getString(R.string.WS_GETFEEDDETAILS)).execute();
		} else {
			// When offline no request is sent, so the dialog is closed here instead of in the
			// callback.
			if (mTdialogue != null && mTdialogue.isShowing()) {
				mTdialogue.cancel();
			}
			Utility.showAlert(mActivity, getString(R.string.lblinternetcheck));
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.feed, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_sort) {
			showSortPopup();
		} else if (item.getItemId() == R.id.menu_locate) {
			Toast.makeText(getActivity(), "Phase 2 functionality under maintainance.", Toast.LENGTH_SHORT).show();
		} else if (item.getItemId() == R.id.menu_search) {
			Toast.makeText(getActivity(), "Phase 2 functionality under maintainance.", Toast.LENGTH_SHORT).show();
		}
		return super.onOptionsItemSelected(item);
	}

	private void showSortPopup() {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(R.string.sort_list_by);
		b.setSingleChoiceItems(R.array.arr_sort, sortType, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Choosing a sort starts again at one page of 10, and the response decides the
				// footer as usual. The index also becomes sortType, so later load-more calls keep
				// this order.
				mPageSize = 10;
				sortType = which;
				feedWsCall(which);
			}

		});

		AlertDialog alert1 = b.create();
		alert1.show();
	}
}
