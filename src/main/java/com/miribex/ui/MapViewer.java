/*
 * Shows properties as pins on a Bing map inside a fragment. On creation it reads the user's stored
 * location, sets up the map and requests every property from the lat/long web service with "all".
 * Typing an address and pressing Enter sends a search whose results fill a list of areas, and
 * picking one requests properties for that area's name. Replies reach callBackFromServer, which
 * parses them and posts message 0 to bingMapHandler to reload the map. When the map reports it has
 * loaded, UpdateGPSPin draws the pins and records which property each pin stands for, so a clicked
 * pin opens that property's details.
 */
package com.miribex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.PropertyDetail;
import com.miribex.R;
import com.miribex.adapter.AreaAdapter;
import com.miribex.custom.CustomFragment;
import com.miribex.interfaces.ResponceInterface;
import com.miribex.model.AddressData;
import com.miribex.model.PropertData;
import com.miribex.utils.CommonTask;
import com.miribex.utils.ConnectionClass;
import com.miribex.utils.RealEstateApplication;
import com.miribex.utils.TransparentProgressDialog;
import com.miribex.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class MapViewer extends CustomFragment {

	private BingMapsView bingMapsView;
	private EntityLayer _gpsLayer;
	/**
	 * The user's location as strings, used to centre every map reload and to place the "Me" pin;
	 * empty until onCreateView reads them.
	 */
	private String aLng = "",aLat="";
	private  TransparentProgressDialog mTdialogue;
	private EditText edittext;
	
	private AreaAdapter mAreaAdapter;
	/**
	 * Area search results shown in list_area; the position passed to clickAddress indexes this
	 * list.
	 */
	ArrayList<AddressData>addressDataList;
	private ListView list_area;
	/**
	 * The properties from the last successful lat/long reply; null until the first one arrives,
	 * and emptied when a reply is not "success".
	 */
	private ArrayList<PropertData>mPropertyDataList;
	// The properties that have a pin, in pin order: pin N is the Nth of them.
	private ArrayList<PropertData>mPinnedDataList=new ArrayList<PropertData>();
	/**
	 * Root view set in onCreateView; setupMap looks up its views through it, so it must be
	 * assigned before setupMap runs.
	 */
	View v;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 v = inflater.inflate(R.layout.map, null);
		setHasOptionsMenu(true);
		((RealEstateApplication) getActivity().getApplicationContext())
				.getLocation(getActivity().getApplicationContext());
		aLat = ((RealEstateApplication) getActivity().getApplicationContext())
				.User_Latitude(getActivity().getApplicationContext());
		aLng = ((RealEstateApplication) getActivity().getApplicationContext())
				.User_longitude(getActivity().getApplicationContext());
		// setupMap must run before the first search because the search shows mTdialogue and the
		// reply handler uses list_area, both of which setupMap sets.
		setupMap();
		searchUsingLatLongWsCall("all");
		edittext = (EditText) v.findViewById(R.id.edt_search);
		edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only a real Enter key event triggers a search; an editor action that comes
				// without a KeyEvent is ignored. Returning false leaves default handling in place.
				if(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER){
					if(edittext.getText().toString().length()>0){
						searchWsCall(edittext.getText().toString());
						edittext.setError(null);
					}else{
						edittext.setError(getActivity().getString(R.string.lblenteraddress));
					}
					// The keyboard is hidden whether or not a search was sent.
					InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(edittext.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				}
				return false;
			}
		});
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance(getActivity());
	}	
	
	@Override
	public void onStart() {
		super.onStart();
		// Start and stop calls are paired with onStart and onStop so the tracker sees the
		// activity's visible period.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	private void setupMap() {
		addressDataList=new ArrayList<AddressData>();
		// The progress dialog is created once and reused by every later search.
		if (mTdialogue == null) {
			mTdialogue = new TransparentProgressDialog(getActivity(),
					R.drawable.preloader);
		}
		list_area = (ListView) v.findViewById(R.id.list_area);
		// The area list stays hidden until an address search returns at least one result.
		list_area.setVisibility(View.GONE);
		
		bingMapsView = (BingMapsView)v. findViewById(R.id.mapView);
		bingMapsView.setMapStyle(Utility.getAppSharedPreference(getActivity()
				.getApplicationContext(), "viewtype"));
		bingMapsView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// keep the parent from stealing map gestures
				v.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false lets the map still handle the touch itself.
				return false;
			}
		});
		
		bingMapsView.setEntityClickedListener(new EntityClickedListener() {
			
			@Override
			public void onAvailableChecked(String layerName, int pinnedId) {
				// pinnedId indexes the pinned properties.
				if(mPropertyDataList!=null&&mPropertyDataList.size()>0){
					try {
						// A clone of the pinned property, not the list entry itself, goes into the
						// bundle under "property" for the detail screen.
						PropertData selectedData=(PropertData) mPinnedDataList.get(pinnedId).clone();
    				
						Bundle bundle=new Bundle();
						bundle.putSerializable("property",selectedData);
						startActivity(new Intent(getActivity(),PropertyDetail.class).putExtras(bundle));
					} catch (CloneNotSupportedException e) {
						// If cloning fails the stack trace is printed and no detail screen opens.
						e.printStackTrace();
					}
				}
				
			}
		});
		
		bingMapsView.setMapLoadedListener(new MapLoadedListener() {

			@Override
			public void onAvailableChecked() {
				// A new layer is made on each map load, and since every reply reloads the map,
				// pins are redrawn after each reply.
				_gpsLayer = new EntityLayer(Utility.DataLayers.GPS);
				bingMapsView.getLayerManager().addLayer(_gpsLayer);
				UpdateGPSPin();
			}
		});
		ZoomButton zoomOutBtn =(ZoomButton)v. findViewById(R.id.zoomOutBtn);

		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bingMapsView.zoomOut();
			}
		});

		ZoomButton zoomInBtn =(ZoomButton)v. findViewById(R.id.zoomInBtn);
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bingMapsView.zoomIn();				
			}
		});
	}

	private void UpdateGPSPin() {
		// Both are cleared together so that pin numbers and mPinnedDataList indexes stay in step.
		_gpsLayer.clear();
		mPinnedDataList.clear();
		
		if(mPropertyDataList!=null&&mPropertyDataList.size()>0){
			for(PropertData data:mPropertyDataList){
				// Properties for which getCordinate returns null get no pin and are not recorded,
				// so later pins shift down: with three properties where the second has no
				// coordinates, pin 0 is the first property and pin 1 is the third.
				if(new Utility().getCordinate(data.getProperty_lat(),data.getProperty_lng())!=null){
					PushpinOptions po = new PushpinOptions();
					po.Width=50;
					po.Height=50;
					po.Anchor=new Point(4,35);
					// The icon URL is the category image base path from resources followed by the
					// property's icon name.
					po.Icon=getString(R.string.WS_PROPERTYCATEGORYIMAGEPATH)+data.getProperty_category_icon();
					Pushpin location = new Pushpin(new Utility().getCordinate(data.getProperty_lat(),data.getProperty_lng()),po);
					location.Title=data.getproperty_title();
					_gpsLayer.add(location);
					mPinnedDataList.add(data);
				}
			 }
		}else{
			// With no properties, a single "Me" pin marks the user's location and mPinnedDataList
			// stays empty.
			if(new Utility().getCordinate(aLat,aLng)!=null){
				PushpinOptions po = new PushpinOptions();
				po.Width=50;
				po.Height=50;
				po.Anchor=new Point(4,35);
				po.Icon=Utility.PushpinIcons.Start;
				Pushpin location = new Pushpin(new Utility().getCordinate(aLat,aLng),po);
				location.Title="Me";
				_gpsLayer.add(location);
			}
			
		}
		
		bingMapsView.getLayerManager().addLayer(_gpsLayer);
		
	}
	/**
	 * Replies are split by the web name: the lat/long property search is parsed into properties,
	 * and any other reply is treated as an address search result.
	 */
	ResponceInterface callBackFromServer = new ResponceInterface() {
		
		@Override
		public void onResponse(String result,String web) {
				// Skipped once the fragment is detached, since getString and getActivity need an
				// attached fragment.
				if(isAdded()){
					try {
						if(result!=null){
							if(web.equalsIgnoreCase(getString(R.string.WS_SEARCHPROPERTYLATLONG))){
								JSONObject resultObject = new JSONObject(result);
								String message = resultObject.getString("msg");
								if(message.equalsIgnoreCase("success")){
									ArrayList<PropertData>mTempPropertyDataList = new ArrayList<PropertData>();
						   			 JSONArray propertyArray = resultObject.getJSONArray("property");
						   			 for (int i = 0; i < propertyArray.length(); i++) {
						   				 JSONObject propertyJson = propertyArray.getJSONObject(i);
							 					JSONArray pImageArray=propertyJson.getJSONArray("property_images");
							 					// Stays null when the property has no images.
							 					String propertyimage[]=null;
							 					if(pImageArray.length()>0){
							 						propertyimage=new String[pImageArray.length()];
							 						for(int j=0;j<pImageArray.length();j++){
							 							propertyimage[j]=pImageArray.getString(j);
							 						}
							 					}
							 				
							 					JSONArray auction_datesArray;
							 					String auction_dates[]=null;
												String auction_fromtime[]=null;
												String auction_totime[]=null;
							 					// The three auction arrays are filled in parallel,
							 					// one entry per auction, and only when
							 					// auction_status is "1" and a non-empty "auctions"
							 					// array is present; otherwise all three stay null.
							 					if(propertyJson.getString("auction_status").equalsIgnoreCase("1")){
							 						if(propertyJson.has("auctions")){
							 							auction_datesArray=propertyJson.getJSONArray("auctions");
									 					if(auction_datesArray.length()>0){
									 						auction_dates=new String[auction_datesArray.length()];
									 						auction_fromtime=new String[auction_datesArray.length()];
									 						auction_totime=new String[auction_datesArray.length()];
									 					for(int j=0;j<auction_datesArray.length();j++){
									 						JSONObject auctionJson = auction_datesArray.getJSONObject(j);
									 						auction_dates[j] = auctionJson.getString("date");
									 						auction_fromtime[j]=auctionJson.getString("start_time");
									 						auction_totime[j]=auctionJson.getString("end_time");
									 						
									 						}	 						
							 						}
							 						}
							 					}
							 					
							 					// getString throws JSONException when a key is
							 					// missing, which abandons the whole reply in the
							 					// catch below and leaves mPropertyDataList
							 					// unchanged.
							 					PropertData pData=new PropertData(propertyJson.getString("property_id"), 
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
																		auction_totime,propertyimage,
																		propertyJson.getString("property_title"));
										mTempPropertyDataList.add(pData);
						   			 }		   			 	
						   			 
						   			// The old list is replaced only after every item has parsed.
						   			mPropertyDataList=(ArrayList<PropertData>) mTempPropertyDataList.clone();
						   			Message msg = new Message();
							 		msg.what = 0;
							 		bingMapHandler.sendMessage(msg);
							 		
								}else{
									// On a non-success reply the alert is shown, the list is
									// emptied and the map is still reloaded, so the old pins go
									// and the "Me" pin is drawn.
									Utility.showAlert(getActivity(), getString(R.string.lblnodatafound));
									if(mPropertyDataList!=null){
										mPropertyDataList.clear();
									}
									Message msg = new Message();
							 		msg.what = 0;
							 		bingMapHandler.sendMessage(msg);
								}
							}else{
								
									// Earlier results are dropped before the new reply is parsed.
									addressDataList.clear();
									JSONObject resultObject = new JSONObject(result);
									// Only status "ok" fills the list; any other status leaves it
									// empty and no adapter is set.
									if(resultObject.getString("status").equalsIgnoreCase("ok")){
										JSONArray jArray = resultObject.getJSONArray("results");
										for(int i=0;i<jArray.length();i++){
											AddressData data=new AddressData();
											JSONObject jAddressObject=jArray.getJSONObject(i);
											data.name=jAddressObject.getString("formatted_address");
											JSONObject geometrybject=jAddressObject.getJSONObject("geometry");
											JSONObject locationLatLng=geometrybject.getJSONObject("location");
											
											
											// Only the last comma-separated part is kept, trimmed:
											// "12 Main St, Springfield, Australia" becomes
											// "Australia", and that name is later sent as the
											// country parameter.
											String country[] = data.name.split(",");
											data.name=country[country.length-1].trim();
											data.lat=locationLatLng.getString("lat");
											data.lng=locationLatLng.getString("lng");
											
											addressDataList.add(data);
										}
										if(addressDataList!=null&&addressDataList.size()>0){
											list_area.setVisibility(View.VISIBLE);
											mAreaAdapter = new AreaAdapter(getActivity(), addressDataList,clickAddress);
											list_area.setAdapter(mAreaAdapter);
										}
									}
							}
							
						}else{
							// A null result is reported as a connection problem.
							Utility.showAlert(getActivity(), getString(R.string.lblinternetcheck));
						}
					} catch (JSONException e) {
					
						e.printStackTrace();
					}
					// The dialog is cancelled after every reply that reaches this point, including
					// ones whose JSON failed to parse.
					if(mTdialogue!=null&&mTdialogue.isShowing()){
						mTdialogue.cancel();
					}
			}
		}
	};
	/**
	 * Given to AreaAdapter; choosing an area hides the list and searches properties for that
	 * area's name.
	 */
	public ClickAddress clickAddress = new ClickAddress() {
		@Override
		public void click(int pos) {
			list_area.setVisibility(View.GONE);
			
				if(addressDataList!=null&&addressDataList.size()>0){
					searchUsingLatLongWsCall(addressDataList.get(pos).name);
				}
		}
	};
	
	/**
	 * Message 0 reloads the map centred on the user's location, using the "zoom" preference as the
	 * zoom level; Integer.parseInt throws NumberFormatException if that preference is not a
	 * number.
	 */
	Handler bingMapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Pins are cleared before the reload; the map-loaded listener then builds a fresh
				// layer and pins.
				if (_gpsLayer != null)
					_gpsLayer.clear();

				bingMapsView.loadMap(getString(R.string.lblbingmapkey), new Utility()
						.getCordinate(aLat, aLng),Integer.parseInt(Utility.getAppSharedPreference(getActivity(), "zoom")),getString(R.string.mapCulture));
				break;
			}
		}
	};
	/**
	 * Sends the typed address, URL-encoded as UTF-8 ("New York" becomes "New+York"), with an empty
	 * parameter list; the reply goes to callBackFromServer.
	 */
	private void searchWsCall(String areatstring){
		if(ConnectionClass.isNetworkAvailable(getActivity().getApplicationContext()))
		{
			if(mTdialogue!=null&&!mTdialogue.isShowing()){
    			mTdialogue.show();
    		}
			
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			try {
				new CommonTask(getActivity()
						.getApplicationContext(),listValue, callBackFromServer,"",
						true,URLEncoder.encode(areatstring, "utf-8")).execute();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		else{
			// Without a network the dialog is dismissed and the user is told to check the
			// connection.
			if(mTdialogue!=null&&mTdialogue.isShowing()){
				mTdialogue.cancel();
			}
			Utility.showAlert(getActivity(), getString(R.string.lblinternetcheck));
    	}
	}
	/**
	 * Sends the area name as the "country" parameter and tags the request with the service name so
	 * the callback can recognise the reply.
	 */
	private void searchUsingLatLongWsCall(String country){
		if(ConnectionClass.isNetworkAvailable(getActivity().getApplicationContext()))
		{
			if(mTdialogue!=null&&!mTdialogue.isShowing()){
    			mTdialogue.show();
    		}
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			listValue.add(new BasicNameValuePair("country",country));
			new CommonTask(getActivity().getApplicationContext(),
					getString(R.string.WS_SEARCHPROPERTYLATLONG), listValue,
					callBackFromServer,
					getString(R.string.WS_SEARCHPROPERTYLATLONG)).execute();
	
		}
		else{
			if(mTdialogue!=null&&mTdialogue.isShowing()){
				mTdialogue.cancel();
			}
			Utility.showAlert(getActivity(), getString(R.string.lblinternetcheck));
    	}
	}
	
	
	/**
	 * Called by the area list with the position of the chosen address.
	 */
	public interface ClickAddress{
		public void click(int pos);
	}
}
