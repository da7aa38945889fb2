/*
 * Shows the results of a property search as a list and as pins on a Bing map, and opens a
 * property's detail screen from either one. Search criteria come from shared preferences.
 * getBuyRentData posts them to the search web service through CommonTask, and callBackFromServer
 * parses the reply into mPropertyDataList, which both the list adapter and the map pins read.
 * After each successful reply bingMapHandler reloads the map, and the map's loaded listener
 * rebuilds the pins through UpdateGPSPin, which also fills mPinnedDataList so a map click can find
 * its property. Paging works by asking for a larger page each time the "load more" footer is
 * pressed.
 */
package com.miribex.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ZoomButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.PropertyDetail;
import com.miribex.R;
import com.miribex.SplashScreen;
import com.miribex.adapter.SearchAdapter;
import com.miribex.custom.CustomFragment;
import com.miribex.interfaces.ResponceInterface;
import com.miribex.model.PropertData;
import com.miribex.utils.CommonTask;
import com.miribex.utils.ConnectionClass;
import com.miribex.utils.RealEstateApplication;
import com.miribex.utils.TransparentProgressDialog;
import com.miribex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.bingmaps.sdk.BingMapsView;
import org.bingmaps.sdk.EntityClickedListener;
import org.bingmaps.sdk.EntityLayer;
import org.bingmaps.sdk.MapLoadedListener;
import org.bingmaps.sdk.Point;
import org.bingmaps.sdk.Pushpin;
import org.bingmaps.sdk.PushpinOptions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult extends CustomFragment implements
		AdapterView.OnItemClickListener {

	// variable declare
	View views;
	/**
	 * Footer "load more" button. A new one is built each time setSearchResultList runs, and it
	 * stays on the list only while the last page came back full.
	 */
	private Button btnAddMore;
	private BingMapsView bingMapsView;
	/**
	 * Pin layer, created only once the map reports it has loaded, so UpdateGPSPin must not run
	 * before that listener fires.
	 */
	private EntityLayer _gpsLayer;
	/**
	 * Current results. Each successful response replaces this list rather than appending to it,
	 * because each request asks for every result up to mPageSize.
	 */
	private ArrayList<PropertData> mPropertyDataList;
	/** The properties that have a pin, in pin order: entity N is the Nth of them. */
	private ArrayList<PropertData> mPinnedDataList = new ArrayList<PropertData>();
	private TransparentProgressDialog mTdialogue;
	private ListView mPropertList;
	private SearchAdapter mSearchAdapter;
	/**
	 * Number of results requested. It grows by 10 after each full page, so the second request asks
	 * for 20, which covers the first page again plus the next one.
	 */
	private int mPageSize = 10;
	/**
	 * User coordinates as strings, read in onCreateView and used to centre the map on every load.
	 */
	String aLat = "";
	String aLng = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Getting the tracker here binds EasyTracker to the activity before onStart reports
		// activityStart.
		EasyTracker.getInstance(getActivity());
		// permitAll turns off StrictMode checks for this thread, so StrictMode does not flag disk
		// or network work done on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy); 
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		views = inflater.inflate(R.layout.search_result, null);
		setHasOptionsMenu(false);

		((RealEstateApplication) getActivity().getApplicationContext())
				.getLocation(getActivity().getApplicationContext());

		// Read before setupMap runs, because loadMap centres on these values.
		aLat = ((RealEstateApplication) getActivity().getApplicationContext())
				.User_Latitude(getActivity().getApplicationContext());
		aLng = ((RealEstateApplication) getActivity().getApplicationContext())
				.User_longitude(getActivity().getApplicationContext());

		// setupMap starts the first map load. The message sent next is handled later on the main
		// thread and reloads the map only if results exist by then, so it does nothing while the
		// list is still empty.
		setupMap();
		Message msg = new Message();
		msg.what = 0;
		bingMapHandler.sendMessage(msg);

		// Builds the list and sends the first search request.
		setSearchResultList();

		return views;
	}

	/*************************************************************************************************
	 * Method Name : setSearchResultList Parameters : nill Description : Setting
	 * Search Result List According to the Search condition
	 **************************************************************************************************/
	private void setSearchResultList() {
		// The list is emptied rather than replaced, so a recreated view starts with no results
		// until the next response arrives.
		if (mPropertyDataList == null)
			mPropertyDataList = new ArrayList<PropertData>();
		mPropertyDataList.clear();
		if (mTdialogue == null)
			mTdialogue = new TransparentProgressDialog(getActivity(),
					R.drawable.preloader);

		mPropertList = (ListView) views.findViewById(R.id.list_searchproperty);
		// A new view's list gets a new adapter with the next response.
		mSearchAdapter = null;
		mPropertList.setOnItemClickListener(this);

		// Added before setAdapter is first called for this list. The response handler later
		// removes it and adds it back only when a page comes back full.
		btnAddMore = new Button(getActivity());
		btnAddMore.setText(getString(R.string.lblloadmore));
		btnAddMore.setTextColor(Color.WHITE);
		btnAddMore.setBackgroundResource(R.drawable.green_btn);
		mPropertList.addFooterView(btnAddMore);
		mPropertList.setFooterDividersEnabled(false);

		btnAddMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press sends the search again with the current mPageSize, which the previous
				// full page has already enlarged.
				getBuyRentData();
			}
		});

		getBuyRentData();

		// The zoom buttons act on the map directly and do not depend on any results.
		ZoomButton zoomOutBtn = (ZoomButton) views.findViewById(R.id.zoomOutBtn);
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bingMapsView.zoomOut();				
			}
		});
		
		
		ZoomButton zoomInBtn = (ZoomButton) views.findViewById(R.id.zoomInBtn);
		zoomInBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bingMapsView.zoomIn();				
			}
		});
	}

	/*************************************************************************************************
	 * Method Name : getBuyRentData Parameters : nill Description : Using The
	 * values which is saved in preferences
	 **************************************************************************************************/
	private void getBuyRentData() {

		// A search is sent only once a category has been saved. Otherwise no request is made, the
		// list stays empty, and "load more" does nothing either.
		if (!Utility.getAppSharedPreference(getActivity(), "cat")
				.equalsIgnoreCase("")) {
			searchWsCall(Utility.getAppSharedPreference(getActivity(),
					"pricerange"),
					Utility.getAppSharedPreference(getActivity(), "cat"),
					Utility.getAppSharedPreference(getActivity(),
							"propertytype"),
					Utility.getAppSharedPreference(getActivity(), "bedrooms"),
					Utility.getAppSharedPreference(getActivity(), "parking"),
					Utility.getAppSharedPreference(getActivity(), "bathroom"),
					Utility.getAppSharedPreference(getActivity(), "landsize"),
					Utility.getAppSharedPreference(getActivity(), "sort"),
					Utility.getAppSharedPreference(getActivity(), "suburbs"),
					Utility.getAppSharedPreference(getActivity(), "furnished"),
					Utility.getAppSharedPreference(getActivity(), "petsallow"),

					Utility.getAppSharedPreference(getActivity(), "smokepermit"));
		}

	}

	/*************************************************************************************************
	 * Method Name : searchWsCall Parameters : pricerange,propType , categary ,
	 * bedRooms, parking space, bath room, land size, sorting ,
	 * SurroundingSuberb, furnishOnly, petsallow, smoke Description : Calling
	 * Search webService to get buy and rent value
	 **************************************************************************************************/
	private void searchWsCall(String pricerange, String propType,
			String categary, String bedRooms, String parkingSpace,
			String bathRoom, String landSize, String strSorting,
			String SurroundingSuberb, String furnishOnly, String petsallow,
			String smoke) {
		// Without a network the request is skipped, any progress dialog that is showing is closed,
		// and an alert is shown. mPageSize and the current list stay as they were.
		if (ConnectionClass.isNetworkAvailable(getActivity())) {
			// The isShowing check keeps a second request from calling show again while the dialog
			// is already up.
			if (mTdialogue != null && !mTdialogue.isShowing())
				mTdialogue.show();
			List<NameValuePair> mValuelist = new ArrayList<NameValuePair>();

			// mPageSize is sent as it stands. It only grows after a full page, so a partial page
			// repeats the same size on any later request.
			mValuelist.add(new BasicNameValuePair("pagesize", String
					.valueOf(mPageSize)));
			mValuelist.add(new BasicNameValuePair("propertytype", propType));
			mValuelist.add(new BasicNameValuePair("price", pricerange));
			mValuelist.add(new BasicNameValuePair("categoryid", categary));
			mValuelist.add(new BasicNameValuePair("bedroom", bedRooms));
			mValuelist.add(new BasicNameValuePair("bathroom", bathRoom));
			mValuelist.add(new BasicNameValuePair("parkingspace", parkingSpace));
			mValuelist.add(new BasicNameValuePair("landsize", landSize));
			mValuelist.add(new BasicNameValuePair("furnishedonly", furnishOnly));
			mValuelist.add(new BasicNameValuePair("surrounding-suberbs",
					SurroundingSuberb));
			mValuelist.add(new BasicNameValuePair("sort", strSorting));
			mValuelist.add(new BasicNameValuePair("petsallowed", petsallow));
			mValuelist.add(new BasicNameValuePair("smokeallowed", smoke));
			// Country, city and district are read from preferences here rather than passed in.
			mValuelist.add(new BasicNameValuePair("country", Utility
					.getAppSharedPreference(getActivity(), "country")));
			mValuelist.add(new BasicNameValuePair("city", Utility
					.getAppSharedPreference(getActivity(), "city")));
			mValuelist.add(new BasicNameValuePair("district", Utility
					.getAppSharedPreference(getActivity(), "district")));

			Log.d("", "***listValue**" + mValuelist.toString());

			// The service name goes in twice: once as the request target and once as the name
			// handed back to onResponse, which does not check it.
			new CommonTask(getActivity(),
					getActivity().getString(R.string.WS_SEARCHPROPERTY),
					mValuelist, callBackFromServer,
					getActivity().getString(R.string.WS_SEARCHPROPERTY))
					.execute();
		} else {
			if (mTdialogue != null && mTdialogue.isShowing())
				mTdialogue.cancel();
			Utility.showAlert(getActivity(),
					getString(R.string.lblinternetcheck));
		}
	}

	/*************************************************************************************************
	 * Method Name : callBackFromServer Parameters : result, webserviceNAme
	 * Description : Getting data in result and parsing it
	 **************************************************************************************************/
	ResponceInterface callBackFromServer = new ResponceInterface() {
		// Runs when CommonTask finishes, which can be after the fragment has been detached.
		@Override
		public void onResponse(String result, String WebserviceName) {
			// Work is done only while the fragment is attached, because getString and getActivity
			// need an attached fragment. When it is detached, the progress dialog is left as it
			// is.
			if (isAdded()) {
				if (result != null) {
					Log.d("", "***result**" + result);
					try {
						// A missing key or wrong type throws JSONException and drops the whole
						// response. The list, adapter and map stay as they were, and only the
						// dialog is closed below.
						JSONObject resultObject = new JSONObject(result);
						String message = resultObject.getString("msg");
						if (message.equalsIgnoreCase("success")) {
							// Entries are built into a separate list, so a parse failure part way
							// through leaves mPropertyDataList untouched.
							ArrayList<PropertData> mTempPropertyDataList = new ArrayList<PropertData>();
							JSONArray propertyArray = resultObject
									.getJSONArray("property");
							for (int i = 0; i < propertyArray.length(); i++) {
								String[] propertyimage = null;

								JSONObject propertyJson = propertyArray
										.getJSONObject(i);
								JSONArray pImageArray = propertyJson
										.getJSONArray("property_images");
								// A property with no images keeps a null image array, not an empty
								// one.
								if (pImageArray.length() > 0) {
									propertyimage = new String[pImageArray
											.length()];
									for (int j = 0; j < pImageArray.length(); j++) {
										propertyimage[j] = pImageArray
												.getString(j);
									}
								}
								String[] auction_dates = null;
								String[] auction_fromtime = null;
								String[] auction_totime = null;

								// Auction data is read only when auction_status is "1". Otherwise,
								// or when the auctions array is empty, the three arrays stay null.
								// They are filled in step, so index j holds one auction's date,
								// start time and end time.
								if (propertyJson.getString("auction_status")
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
										propertyJson.getString("property_lat"),
										propertyJson.getString("property_lng"),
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
										propertyJson.getString("land_size"),
										propertyJson
												.getString("auction_status"),
										auction_dates, auction_fromtime,
										auction_totime, propertyimage,
										propertyJson
												.getString("property_title"));

								mTempPropertyDataList.add(pData);
							}
							// The clone gives the adapter a list separate from the temporary one,
							// but both lists hold the same PropertData objects.
							mPropertyDataList = (ArrayList<PropertData>) mTempPropertyDataList
									.clone();
							Log.d("",
									"***sPropertyDataList**"
											+ mPropertyDataList.size());

							// The first successful response after setSearchResultList creates the
							// adapter; later responses hand the existing adapter the new list.
							if (mSearchAdapter == null) {

								mSearchAdapter = new SearchAdapter(
										getActivity(), mPropertyDataList,
										SplashScreen.mScreenWidth);
								mPropertList.setAdapter(mSearchAdapter);
							} else
								mSearchAdapter
										.setDynamicPropertyData(mPropertyDataList);

							// The footer is taken off before the count check so it is never added
							// twice, and only after the adapter is set with it, so the list wraps
							// the adapter for footers. It comes back only when the page was full.
							mPropertList.removeFooterView(btnAddMore);
							// a full page means more results may follow
							if (mSearchAdapter.getCount() == mPageSize) {
								mPropertList.addFooterView(btnAddMore);
								// Example: with mPageSize 10 and 10 results, the footer comes back
								// and the next press asks for 20. If that returns 14, which is not
								// 20, the footer stays off and mPageSize stays 20.
								mPageSize = mPageSize + 10;
							}

							// Reloading the map makes it fire its loaded listener again, which
							// rebuilds the pins from the new list.
							Message msg = new Message();
							msg.what = 0;
							bingMapHandler.sendMessage(msg);

						} else
							Utility.showAlert(getActivity(),
									getString(R.string.lblnodatafound));

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else
					Utility.showAlert(getActivity(),
							getString(R.string.lblinternetcheck));

				// Runs after success, no data, a null result and a parse failure alike, so the
				// dialog closes in every case while the fragment is attached.
				if (mTdialogue != null && mTdialogue.isShowing())
					mTdialogue.cancel();
			}
		}
	};

	/*************************************************************************************************
	 * Method Name : setupMap Parameters : nill Description : Setting up the
	 * bing map and loading it at the user location
	 **************************************************************************************************/
	private void setupMap() {
		// The map style comes straight from the "viewtype" preference saved on the settings
		// screen.
		bingMapsView = (BingMapsView) views.findViewById(R.id.mapView);
		bingMapsView.setMapStyle(Utility.getAppSharedPreference(getActivity()
				.getApplicationContext(), "viewtype"));
		bingMapsView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views such as a scroll container from taking the gesture. Returning
				// false still lets the map handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		bingMapsView.setMapLoadedListener(new MapLoadedListener() {

			@Override
			public void onAvailableChecked() {
				Log.d("", "***map is loded now***");
				// A fresh layer is created on every load and the pins are rebuilt into it, so it
				// always reflects the current mPropertyDataList.
				_gpsLayer = new EntityLayer(Utility.DataLayers.GPS);
				bingMapsView.getLayerManager().addLayer(_gpsLayer);
				UpdateGPSPin();

			}
		});

		bingMapsView.setEntityClickedListener(new EntityClickedListener() {

			@Override
			public void onAvailableChecked(String layerName, int entityId) {
				Log.v("", "event click" + layerName);
				Log.v("", "event click entityId" + entityId);

				if (mPropertyDataList != null && mPropertyDataList.size() > 0) {
					try {
						// entityId indexes the pinned properties. The detail screen gets a clone,
						// not the list element.
						PropertData selectedData = (PropertData) mPinnedDataList
								.get(entityId).clone();

						// Uses the same "property" extra as onItemClick, so the detail screen
						// opens the same way from the map and from the list.
						Bundle dataToSend = new Bundle();
						dataToSend.putSerializable("property", selectedData);

						startActivity(new Intent(getActivity(),
								PropertyDetail.class).putExtras(dataToSend));
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// The "zoom" preference is parsed as an integer, so a non-numeric value throws
		// NumberFormatException here.
		bingMapsView.loadMap(getString(R.string.lblbingmapkey),
				new Utility().getCordinate(aLat, aLng), Integer
						.parseInt(Utility.getAppSharedPreference(getActivity(),
								"zoom")), getActivity().getResources()
						.getString(R.string.mapCulture));
	}

	/*************************************************************************************************
	 * Method Name : UpdateGPSPin Parameters : nill Description : Updating
	 * Search Result Lat Long In Map
	 **************************************************************************************************/

	private void UpdateGPSPin() {
		// The layer and mPinnedDataList are cleared together so that pin positions and list
		// positions stay aligned.
		_gpsLayer.clear();
		mPinnedDataList.clear();
		if (mPropertyDataList != null && mPropertyDataList.size() > 0) {

			for (PropertData data : mPropertyDataList) {
				// A property whose coordinates getCordinate cannot turn into a location gets no
				// pin and is left out of mPinnedDataList.
				if (new Utility().getCordinate(data.getProperty_lat(),
						data.getProperty_lng()) != null) {
					PushpinOptions po = new PushpinOptions();
					po.Width = 50;// pix
					po.Height = 50;// pix
					po.Anchor = new Point(4, 35);
					po.Icon = new StringBuilder(
							getString(R.string.WS_PROPERTYCATEGORYIMAGEPATH))
							.append(data.getProperty_category_icon())
							.toString();
					Pushpin location = new Pushpin(new Utility().getCordinate(
							data.getProperty_lat(), data.getProperty_lng()), po);
					location.Title = data.getproperty_title();
					_gpsLayer.add(location);
					// Example: of three results, if the second has no coordinates, pins 0 and 1
					// belong to the first and third results, so a click on entity 1 opens the
					// third property.
					mPinnedDataList.add(data);
				}
			}
		}
		// Adds the filled layer to the map's layer manager once every pin is in it.
		bingMapsView.getLayerManager().addLayer(_gpsLayer);
	}

	@Override
	public void onResume() {
		super.onResume();

		((RealEstateApplication) getActivity().getApplicationContext())
				.getLocation(getActivity().getApplicationContext());
		((RealEstateApplication) getActivity().getApplicationContext())
				.User_Latitude(getActivity().getApplicationContext());
		((RealEstateApplication) getActivity().getApplicationContext())
				.User_longitude(getActivity().getApplicationContext());
	}

	/*************************************************************************************************
	 * Method Name : onItemClick Parameters : Parent layout , List pos Value ,
	 * Description : Updating Property Details using postion
	 **************************************************************************************************/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if (mPropertyDataList != null) {
			try {
				// A clone goes into the extras, so the object held by the list is not itself
				// handed on.
				PropertData selectedData = (PropertData) mPropertyDataList.get(
						pos).clone();
				Bundle dataToSend = new Bundle();
				dataToSend.putSerializable("property", selectedData);

				startActivity(new Intent(getActivity(), PropertyDetail.class)
						.putExtras(dataToSend));
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	/*************************************************************************************************
	 * Method Name : handleMessage Parameters : case nubmber Description :
	 * Updating Search result Data In Bing Map Loaction
	 **************************************************************************************************/

	Handler bingMapHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The reload is skipped while there are no results, so the message sent from
				// onCreateView before any response does nothing.
				if (mPropertyDataList != null && mPropertyDataList.size() > 0) {

					// The map is centred on the user's coordinates, not on the results, and
					// reloading it makes the loaded listener rebuild the pins.
					bingMapsView
							.loadMap(
									getString(R.string.lblbingmapkey),
									new Utility().getCordinate(aLat, aLng),
									Integer.parseInt(Utility
											.getAppSharedPreference(
													getActivity(), "zoom")),
									getActivity().getResources().getString(
											R.string.mapCulture));
				}
				break;

			default:
				break;
			}
		}
	};
}
