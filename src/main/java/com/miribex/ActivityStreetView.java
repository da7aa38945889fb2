/*
 * Shows one place on a Bing map. onCreate loads the layout, setUpUi reads the lat, lng, cat and
 * name extras from the starting intent, and setupMap wires the zoom buttons and starts the map
 * load centred on those coordinates at zoom level 19. Only after the map reports it is available
 * does the listener create the GPS layer and call UpdateGPSPin. UpdateGPSPin draws a single pin
 * whose icon comes from the category and whose title is the name. The search bar from the shared
 * map layout is hidden, and the home button closes the screen.
 */
package com.miribex;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.custom.CustomActivity;
import com.miribex.utils.Utility;

import org.bingmaps.sdk.BingMapsView;
import org.bingmaps.sdk.EntityLayer;
import org.bingmaps.sdk.MapLoadedListener;
import org.bingmaps.sdk.Point;
import org.bingmaps.sdk.Pushpin;
import org.bingmaps.sdk.PushpinOptions;

public class ActivityStreetView extends CustomActivity {

	private BingMapsView bingMapsView;
	private EntityLayer _gpsLayer;
	/**
	 * These are filled from intent extras in setUpUi. A missing extra leaves null here, and that
	 * null reaches getCordinate both for the initial map centre and for the pin.
	 */
	String lat = "", lng = "",cat="",name="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//adding Google Analytic To Application
		EasyTracker.getInstance(this);
		setContentView(R.layout.map);
		setUpUi();
	}

	@SuppressWarnings("deprecation")
	private void setUpUi() {
		// permitAll lifts every StrictMode thread check for this thread, so blocking work done on
		// the main thread is not reported or penalised.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setTitle("StreetView");
		// The map layout also holds a search bar, which this screen does not use.
		findViewById(R.id.layoutsearch).setVisibility(View.GONE);
		
		Intent i = getIntent();
		lat = i.getStringExtra("lat");
		lng = i.getStringExtra("lng");
		cat = i.getStringExtra("cat");
		name = i.getStringExtra("name");
		// This must run after the extras are read, because setupMap passes lat and lng straight to
		// loadMap.
		setupMap();
	}

	/************************************************************** Start: Show location */
	private void setupMap() {

		/***************************************** loading BingMapView ******************************************************/
		bingMapsView = (BingMapsView) findViewById(R.id.mapView);
		// The style name is read from the "viewtype" app preference, so a map type chosen
		// elsewhere in the app carries over to this screen.
		bingMapsView.setMapStyle(Utility.getAppSharedPreference(getApplicationContext(), "viewtype"));
		bingMapsView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// This stops parent views from intercepting the gesture, so a scrolling container
				// does not steal map pans. Returning false still lets the map handle the event
				// itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// The layer and pin can only be added once the map is ready, so this listener is the only
		// place UpdateGPSPin is called.
		bingMapsView.setMapLoadedListener(new MapLoadedListener() {

			@Override
			public void onAvailableChecked() {
				// this is map loaded
				// Add PushPins

				_gpsLayer = new EntityLayer(Utility.DataLayers.GPS);
				bingMapsView.getLayerManager().addLayer(_gpsLayer);
				UpdateGPSPin();
			}
		});

		
		/***************************************** End: loading BingMapView ******************************************************/
		/***************************************** Start: loading ZoomOutButton ******************************************************/
		ZoomButton zoomOutBtn = (ZoomButton) findViewById(R.id.zoomOutBtn);
		zoomOutBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bingMapsView.zoomOut();
			}
		});
		/***************************************** End: loading ZoomOutButton ******************************************************/
		/***************************************** Start: loading ZoomInButton ******************************************************/
		ZoomButton zoomInBtn = (ZoomButton) findViewById(R.id.zoomInBtn);
		zoomInBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bingMapsView.zoomIn();
			}
		});
		/***************************************** End: loading ZoomInButton ******************************************************/
		bingMapsView.loadMap(getString(R.string.lblbingmapkey),
				new Utility().getCordinate(lat, lng), 19,
				getString(R.string.mapCulture));
	}
	/************************************************************** End: Show location */

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**************************** Start: adding Pin on a map to the given location ****************/
	/* Updates the GPS pin on the map */
	private void UpdateGPSPin() {

		// Earlier pins are cleared first, so repeated calls leave exactly one pin on the layer.
		_gpsLayer.clear();

		PushpinOptions po = new PushpinOptions();
		// The icon URL is the category image path resource with the cat extra appended to it.
		po.Icon = getString(R.string.WS_PROPERTYCATEGORYIMAGEPATH)+ cat;
		po.Width = 90;
		po.Height = 90;
		po.Anchor = new Point(4, 35);

		// getCordinate is checked for null before use. When it is null no pin is drawn, and the
		// map stays on its initial view.
		if(new Utility().getCordinate(lat,lng) != null){
			Pushpin location = new Pushpin(new Utility().getCordinate(lat, lng), po);
			location.Title = name;
			_gpsLayer.add(location);
			bingMapsView.getLayerManager().addLayer(_gpsLayer);
		}
	}
	/**************************** End: adding Pin on a map to the given location ****************/

	/********************************* Start:Handle BackButton ****************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = false;
		switch (item.getItemId()) {
		// The action bar's home item closes this screen. Every other item goes to CustomActivity's
		// handling.
		case android.R.id.home:
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	/********************************* End:Handle BackButton ****************************/

}
