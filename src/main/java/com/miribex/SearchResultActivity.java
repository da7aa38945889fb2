/*
 * Runs a property search from the filter values in the launching intent's "search" bundle, shows
 * the results as a list and as pins on a Bing map, and opens PropertyDetail for a tapped row or
 * pin. setSearchResultList wires the views and sends the first request. searchWsCall posts the
 * filters and a page size to the search service. callBackFromServer parses the reply, replaces the
 * whole list, refreshes the adapter and sends bingMapHandler a message that reloads the map. Once
 * the map is loaded, UpdateGPSPin rebuilds the pins and mPinnedDataList, which pin clicks index
 * into.
 */
package com.miribex;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ZoomButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.adapter.SearchAdapter;
import com.miribex.custom.CustomActivity;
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

/**
 * Custom Search result activity to display the searched items
 */
public class SearchResultActivity extends CustomActivity implements AdapterView.OnItemClickListener {
	private ListView mPropertList;
	/**
	 * Footer button that runs the search again with the larger page size; it stays in the list
	 * only while the last reply filled a whole page.
	 */
	private Button btnAddMore;

	/**
	 * The results on screen, replaced as a whole by each successful reply; it is null until
	 * setSearchResultList runs, and both the list rows and the map pins are built from it.
	 */
	private ArrayList<PropertData> mPropertyDataList;
	/** The properties that have a pin, in pin order: entity N is the Nth of them. */
	private ArrayList<PropertData> mPinnedDataList = new ArrayList<PropertData>();
	private TransparentProgressDialog mTdialogue;
	private SearchAdapter mSearchAdapter;
	/**
	 * Number of results asked for. Each full page adds 10, so load more asks again from the start
	 * for 10, then 20, then 30 results rather than fetching only the next page.
	 */
	private int mPageSize = 10;
	/**
	 * Map layer for the property pins; it is created only when the map reports it has loaded, so
	 * UpdateGPSPin must not run before that.
	 */
	private EntityLayer _gpsLayer;
	private BingMapsView bingMapsView;
	/**
	 * User position as strings, read once in onCreate and used as the map centre on each reload.
	 */
	String aLat = "";
	String aLng = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EasyTracker.getInstance(this);
		// Lifts every StrictMode thread restriction for the main thread, so disk or network work
		// there is not flagged.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.search_result);

		((RealEstateApplication) getApplicationContext()).getLocation(getApplicationContext());
		aLat = ((RealEstateApplication) getApplicationContext()).User_Latitude(getApplicationContext());
		aLng = ((RealEstateApplication) getApplicationContext()).User_longitude(getApplicationContext());

		// The map must exist before any reply arrives, because each reply makes bingMapHandler
		// call loadMap on bingMapsView.
		setupMap();

		// The handler loads the map only when results exist, so this first message does nothing
		// while the list is still null or empty.
		Message msg = new Message();
		msg.what = 0;
		bingMapHandler.sendMessage(msg);

		setSearchResultList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// tracker
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// tracker
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home (up) button just closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Function to set the fields of list item
	 * */
	private void setSearchResultList() {

		if (mPropertyDataList == null) {
			mPropertyDataList = new ArrayList<PropertData>();
		}
		mPropertyDataList.clear();
		if (mTdialogue == null)
			mTdialogue = new TransparentProgressDialog(this, R.drawable.preloader);

		mPropertList = (ListView) findViewById(R.id.list_searchproperty);
		mPropertList.setOnItemClickListener(this);
		// The footer is added before any adapter is set; callBackFromServer removes it and adds it
		// back after each reply.
		btnAddMore = new Button(this);
		btnAddMore.setText(getString(R.string.lblloadmore));
		btnAddMore.setTextColor(Color.WHITE);
		btnAddMore.setBackgroundResource(R.drawable.green_btn);
		mPropertList.addFooterView(btnAddMore);
		mPropertList.setFooterDividersEnabled(false);

		ZoomButton zoomOutBtn = (ZoomButton) findViewById(R.id.zoomOutBtn);
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bingMapsView.zoomOut();
			}
		});

		ZoomButton zoomInBtn = (ZoomButton) findViewById(R.id.zoomInBtn);
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bingMapsView.zoomIn();
			}
		});

		// Load more sends the same filters again, and because mPageSize has grown, the reply also
		// holds the rows already shown.
		btnAddMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getBuyRentData();
			}
		});

		getBuyRentData();
	}

	/**
	 * Method to fetch the data from intent and send to web service
	 * */
	private void getBuyRentData() {
		String pricerange, propertycat, propertytype, bedrooms, parking, bathroom, sort, suburbs, landsize, furnished, petsallow, smokepermit;

		// Without a "search" bundle no request is sent and the progress dialog is never shown.
		if (getIntent() != null) {
			Bundle bundleSearch = getIntent().getBundleExtra("search");
			if (bundleSearch != null) {

				// Keys missing from the bundle come back as null and are passed on as null values.
				pricerange = bundleSearch.getString("pricerange");
				propertycat = bundleSearch.getString("cat");
				propertytype = bundleSearch.getString("propertytype");
				bedrooms = bundleSearch.getString("bedrooms");
				parking = bundleSearch.getString("parking");
				bathroom = bundleSearch.getString("bathroom");
				landsize = bundleSearch.getString("landsize");
				sort = bundleSearch.getString("sort");
				suburbs = bundleSearch.getString("suburbs");
				furnished = bundleSearch.getString("furnished");
				petsallow = bundleSearch.getString("petsallow");
				smokepermit = bundleSearch.getString("smokepermit");
				searchWsCall(pricerange, propertycat, propertytype, bedrooms, parking, bathroom, landsize, sort, suburbs, furnished, petsallow, smokepermit);
			}
		}
	}

	/**
	 * Method to call the web service to search data
	 * */
	private void searchWsCall(String pricerange, String propertycat, String propertytype, String bedrooms, String parking, String bathroom, String landsize, String sort, String suburbs, String furnished, String petsallow, String smokepermit) {

		// Without a network the request is skipped, any showing dialog is cancelled and an alert
		// is shown instead.
		if (ConnectionClass.isNetworkAvailable(getApplicationContext())) {
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			if (mTdialogue != null && mTdialogue.isShowing() == false)
				mTdialogue.show();

			listValue.add(new BasicNameValuePair("pagesize", String.valueOf(mPageSize)));
			// Note the key mapping: the bundle's "cat" value is sent as propertytype and its
			// propertytype value as categoryid.
			listValue.add(new BasicNameValuePair("propertytype", String.valueOf(propertycat)));
			listValue.add(new BasicNameValuePair("price", pricerange));
			listValue.add(new BasicNameValuePair("categoryid", propertytype));
			listValue.add(new BasicNameValuePair("bedroom", bedrooms));
			listValue.add(new BasicNameValuePair("bathroom", bathroom));
			listValue.add(new BasicNameValuePair("parkingspace", parking));
			listValue.add(new BasicNameValuePair("landsize", landsize));
			listValue.add(new BasicNameValuePair("furnishedonly", furnished));
			listValue.add(new BasicNameValuePair("surrounding-suberbs", suburbs));
			listValue.add(new BasicNameValuePair("sort", sort));
			listValue.add(new BasicNameValuePair("petsallowed", petsallow));
			listValue.add(new BasicNameValuePair("smokeallowed", smokepermit));

			// Location filters come from shared preferences, not from the intent.
			listValue.add(new BasicNameValuePair("country", Utility.getAppSharedPreference(getApplicationContext(), "country")));
			listValue.add(new BasicNameValuePair("city", Utility.getAppSharedPreference(getApplicationContext(), "city")));
			listValue.add(new BasicNameValuePair("district", Utility.getAppSharedPreference(getApplicationContext(), "district")));

			// The reply is handled by callBackFromServer, which ignores the method name it is
			// given.
			new CommonTask(getApplicationContext(), getString(R.string.WS_SEARCHPROPERTY), listValue, callBackFromServer, getString(R.string.WS_SEARCHPROPERTY)).execute();
		} else {
			if (mTdialogue != null && mTdialogue.isShowing()) {
				mTdialogue.cancel();
			}
			Utility.showAlert(this, getString(R.string.lblinternetcheck));
		}
	}

	/**
	 * Interface to get the response from Server for CommonTask Class
	 */
	ResponceInterface callBackFromServer = new ResponceInterface() {
		@SuppressWarnings({ "unchecked" })
		public void onResponse(String response, String method_name) {
			// Replies that arrive once the activity is finishing are dropped entirely, including
			// the dialog cancel below.
			if (!isFinishing()) {
				// A null response is treated as a connection failure. A msg other than "success"
				// is treated as no data. In both cases the current list stays as it was.
				if (response != null) {
					try {
						JSONObject resultObject = new JSONObject(response);
						String message = resultObject.getString("msg");
						if (message.equalsIgnoreCase("success")) {
							ArrayList<PropertData> mTempPropertyDataList = new ArrayList<PropertData>();

							// Every property field is read with getString, so one missing key
							// throws JSONException, the whole reply is discarded and the previous
							// list stays; the dialog is still cancelled below.
							JSONArray propertyArray = resultObject.getJSONArray("property");
							for (int i = 0; i < propertyArray.length(); i++) {
								JSONObject propertyJson = propertyArray.getJSONObject(i);
								JSONArray pImageArray = propertyJson.getJSONArray("property_images");
								// The image array stays null, not empty, when a property has no
								// images.
								String[] propertyimage = null;
								if (pImageArray.length() > 0) {
									propertyimage = new String[pImageArray.length()];
									for (int j = 0; j < pImageArray.length(); j++)
										propertyimage[j] = pImageArray.getString(j);
								}
								String[] auction_dates, auction_fromtime, auction_totime;
								auction_dates = auction_fromtime = auction_totime = null;

								// Auction details are read only when auction_status is "1" and an
								// auctions array exists. The three arrays are index-aligned, so
								// entry j of dates, start times and end times describes the same
								// auction.
								if (propertyJson.getString("auction_status").equalsIgnoreCase("1") && propertyJson.has("auctions")) {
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
								PropertData pData = new PropertData(propertyJson.getString("property_id"), new StringBuffer(propertyJson.getString("property_description")), propertyJson.getString("property_address"), propertyJson.getString("property_price_range"), propertyJson.getString("email"), propertyJson.getString("property_agent_telphoneno"), propertyJson.getString("property_lat"), propertyJson.getString("property_lng"), propertyJson.getString("property_category_name"), propertyJson.getString("property_category_icon"), propertyJson.getString("property_category_type"), propertyJson.getString("property_bedrooms"), propertyJson.getString("property_bathrooms"), propertyJson.getString("property_parking"), propertyJson.getString("website"), propertyJson.getString("country"), propertyJson.getString("city"), propertyJson.getString("surrounding_suburbs"), propertyJson.getString("furnished_only"), propertyJson.getString("pets_allowed"), propertyJson.getString("land_size"), propertyJson.getString("auction_status"), auction_dates, auction_fromtime, auction_totime, propertyimage, propertyJson.getString("property_title"));
								mTempPropertyDataList.add(pData);
							}
							// The reply replaces the list instead of appending to it; this works
							// because each load-more request asks for every row up to the new page
							// size.
							mPropertyDataList = (ArrayList<PropertData>) mTempPropertyDataList.clone();
							if (mSearchAdapter == null) {
								// The adapter is created once, using the screen width measured by
								// SplashScreen; later replies only hand it the new list.
								mPropertList.setAdapter(mSearchAdapter = new SearchAdapter(SearchResultActivity.this, mPropertyDataList, SplashScreen.mScreenWidth));
							} else {
								mSearchAdapter.setDynamicPropertyData(mPropertyDataList);
							}
							// The footer is taken off only after the adapter is set with it, so the
							// list wraps the adapter for footers. A count short of mPageSize is
							// taken as the last page. For example, 23 results for a page of 30
							// means no footer.
							mPropertList.removeFooterView(btnAddMore);
							if (mSearchAdapter.getCount() == mPageSize) {
								mPropertList.addFooterView(btnAddMore);
								mPageSize = mPageSize + 10;
							}

							// Reloads the map so the pins match the new list.
							Message msg = new Message();
							msg.what = 0;
							bingMapHandler.sendMessage(msg);
						} else {
							Utility.showAlert(SearchResultActivity.this, getString(R.string.lblnodatafound));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Utility.showAlert(SearchResultActivity.this, getString(R.string.lblinternetcheck));
				}
				if (mTdialogue != null && mTdialogue.isShowing()) {
					mTdialogue.cancel();
				}
			}
		}
	};
	Handler bingMapHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mPropertyDataList != null && mPropertyDataList.size() > 0) {
					// Zoom is parsed from the "zoom" preference, which SplashScreen sets to "1"
					// when empty; a non-numeric value throws NumberFormatException.
					bingMapsView.loadMap(getString(R.string.lblbingmapkey), new Utility().getCordinate(aLat, aLng), Integer.parseInt(Utility.getAppSharedPreference(getApplicationContext(), "zoom")), getResources().getString(R.string.mapCulture));
				}
				break;
			}
		}
	};

	private void setupMap() {
		// The map style comes from the "viewtype" preference, which SplashScreen defaults to
		// "Auto".
		bingMapsView = (BingMapsView) findViewById(R.id.mapView);
		// Used to Setup the Bing Map View
		bingMapsView.setMapStyle(Utility.getAppSharedPreference(getApplicationContext(), "viewtype"));

		bingMapsView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps parent views from taking over the gesture so the map can be panned;
				// returning false still lets the map handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		bingMapsView.setMapLoadedListener(new MapLoadedListener() {
			@Override
			public void onAvailableChecked() {

				// Each map load makes a fresh layer and pins from the current list, since loadMap
				// runs again after every reply.
				_gpsLayer = new EntityLayer(Utility.DataLayers.GPS);
				bingMapsView.getLayerManager().addLayer(_gpsLayer);
				UpdateGPSPin();
			}
		});

		bingMapsView.setEntityClickedListener(new EntityClickedListener() {

			@Override
			public void onAvailableChecked(String layerID, int entityID) {
				// The guard checks the full list, but the index goes into mPinnedDataList, which
				// leaves out properties without coordinates; so entity N need not be list row N.
				if (mPropertyDataList != null && mPropertyDataList.size() > 0) {
					try {
						// The entity id indexes the pinned properties.
						PropertData selectedData = (PropertData) mPinnedDataList.get(entityID).clone();
						// A clone is passed as the serializable "property" extra, the same
						// hand-off that onItemClick uses.
						Bundle bundle = new Bundle();
						bundle.putSerializable("property", selectedData);
						startActivity(new Intent(SearchResultActivity.this, PropertyDetail.class).putExtras(bundle));
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	// Updates the GPS pushpins
	private void UpdateGPSPin() {
		// Pins and mPinnedDataList are cleared together and filled in the same loop, so entity
		// index N and mPinnedDataList position N name the same property.
		_gpsLayer.clear();
		mPinnedDataList.clear();
		if (mPropertyDataList != null && mPropertyDataList.size() > 0) {
			for (PropertData data : mPropertyDataList) {
				// A property gets no pin and no pinned entry when getCordinate returns null for
				// its coordinates.
				if (new Utility().getCordinate(data.getProperty_lat(), data.getProperty_lng()) != null) {
					PushpinOptions po = new PushpinOptions();
					po.Width = 50;
					po.Height = 50;
					po.Anchor = new Point(4, 35);
					// The icon is the category icon name appended to the category image base path.
					po.Icon = getString(R.string.WS_PROPERTYCATEGORYIMAGEPATH) + data.getProperty_category_icon();
					Pushpin location = new Pushpin(new Utility().getCordinate(data.getProperty_lat(), data.getProperty_lng()), po);
					location.Title = data.getproperty_title();
					_gpsLayer.add(location);
					mPinnedDataList.add(data);
				}
			}
		}

		// The layer is added to the layer manager after each rebuild as well as when it is
		// created.
		bingMapsView.getLayerManager().addLayer(_gpsLayer);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int pos, long arg3) {
		// pos is a position in mPropertyDataList, the same list the adapter was last given.
		if (mPropertyDataList != null) {
			try {
				PropertData selectedData = (PropertData) mPropertyDataList.get(pos).clone();
				Bundle bundle = new Bundle();
				bundle.putSerializable("property", selectedData);
				startActivity(new Intent(SearchResultActivity.this, PropertyDetail.class).putExtras(bundle));
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}
}
