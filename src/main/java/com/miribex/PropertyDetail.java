/*
 * Shows one property passed in the intent as the serializable "property" extra, filling text
 * fields, an HTML description, an auction-date table, an image pager and a Bing map with a pin at
 * the property's coordinates. onCreate relaxes the StrictMode thread policy, reads the user's
 * location from the application object, then calls setUpProprtyData, which builds the screen only
 * when the property is non-null. Clicks go through onClick to dialing the agent, a call-or-email
 * dialog, a favourite request, a share chooser or a street-view screen. The favourite request runs
 * through CommonTask and its reply arrives in callBackFromServer, which cancels the progress
 * dialog shown before the request.
 */
package com.miribex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ZoomButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.custom.CustomActivity;
import com.miribex.interfaces.ResponceInterface;
import com.miribex.model.PropertData;
import com.miribex.ui.ProprtyImageFragment;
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
import org.bingmaps.sdk.EntityLayer;
import org.bingmaps.sdk.MapLoadedListener;
import org.bingmaps.sdk.Point;
import org.bingmaps.sdk.Pushpin;
import org.bingmaps.sdk.PushpinOptions;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyDetail extends CustomActivity {
	private EntityLayer _gpsLayer;
	private BingMapsView bingMapsView;
	private TransparentProgressDialog mTdialogue;
	PropertData data;
	/**
	 * User latitude and longitude strings, filled once in onCreate from the application object.
	 */
	String aLat = "", aLng = "";
	private ViewPager mPager;
	private MyPageAdapter mPageAdapter;

	/**
	 * Handles the add-to-favourite reply only while the activity is not finishing; a null result
	 * is treated as a connection failure and gets the internet-check alert.
	 */
	ResponceInterface callBackFromServer = new ResponceInterface() {
		@Override
		public void onResponse(String result, String web) {
			if (!isFinishing()) {
				if (result != null) {
					try {

						// A reply such as {"code":"1"} shows the added message, and any other code
						// shows the already-in-list message; a missing "code" or invalid JSON
						// throws JSONException, which is only logged, with no alert.
						if (new JSONObject(result).getString("code")
								.equalsIgnoreCase("1")) {
							Utility.showAlert(PropertyDetail.this,
									getString(R.string.lblpropertyaddedsuccessfully));
						} else {
							Utility.showAlert(
									PropertyDetail.this,
									getString(R.string.lblpropertyalreadyinfavouritelist));
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Utility.showAlert(PropertyDetail.this,
							getString(R.string.lblinternetcheck));
				}
				// Runs after every outcome above, including a JSON failure, so the spinner shown
				// by addtofavouriteWsCall does not stay on screen.
				if (mTdialogue != null && mTdialogue.isShowing()) {
					mTdialogue.cancel();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance(this);
		setContentView(R.layout.property_detail);
		// permitAll turns off StrictMode detection for this thread, so network or disk work on the
		// main thread is neither reported nor stopped.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		((RealEstateApplication) getApplicationContext())
				.getLocation(getApplicationContext());

		aLat = ((RealEstateApplication) getApplicationContext())
				.User_Latitude(getApplicationContext());

		aLng = ((RealEstateApplication) getApplicationContext())
				.User_longitude(getApplicationContext());

		setUpProprtyData();

	}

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

	private void setUpProprtyData() {

		// Created once and reused for every later favourite request.
		if (mTdialogue == null) {
			mTdialogue = new TransparentProgressDialog(
					PropertyDetail.this,
					R.drawable.preloader);
		}

		// getExtras() must not be null here; if the "property" extra is missing, data is null and
		// only the pager transformer below gets set up.
		data = (PropertData) getIntent().getExtras().getSerializable("property");

		TextView txt_price = (TextView) findViewById(R.id.txt_price);
		TextView txt_address1 = (TextView) findViewById(R.id.txt_address1);
		TextView txt_address2 = (TextView) findViewById(R.id.txt_address2);
		TextView txt_bed = (TextView) findViewById(R.id.txt_bed);
		TextView txt_bath = (TextView) findViewById(R.id.txt_bath);
		TextView txt_carpark = (TextView) findViewById(R.id.txt_carpark);
		WebView txt_description = (WebView) findViewById(R.id.txt_description);
		TextView txt_propertname = (TextView) findViewById(R.id.txt_propertname);
		TableLayout auction_tablelayout = (TableLayout) findViewById(R.id.auction_tablelayout);

		mPager = (ViewPager) findViewById(R.id.pgr_propertyimage);
		// Set before the null check, so the pager has the depth transition even when no adapter is
		// attached.
		mPager.setPageTransformer(true, new DepthPageTransformer());

		if (data != null) {

			// setupMap reads the property's coordinates, so it must run inside the null check.
			setupMap();

			setClick(R.id.btnContact);
			setClick(R.id.img_addtofavourite);
			setClick(R.id.img_share);
			setClick(R.id.img_streetview);

			findViewById(R.id.img_addtofavourite).setVisibility(View.VISIBLE);
			findViewById(R.id.img_share).setVisibility(View.VISIBLE);

			txt_price.setText(data.getProperty_price_range());
			txt_address1.setText(data.getProperty_address());
			// City and country are joined with a bare comma, e.g. "Paris" and "France" give
			// "Paris,France".
			txt_address2.setText(data.getCity() + "," + data.getCountry());
			txt_bed.setText(data.getProperty_bedrooms());
			txt_bath.setText(data.getProperty_bathrooms());
			txt_propertname.setText(data.getproperty_title());
			txt_carpark.setText(data.getProperty_parking());
			// The HTML description loads with WS_HOST as its base URL, so relative links and
			// images resolve against that host.
			txt_description.loadDataWithBaseURL(
					getString(R.string.WS_HOST),
					data.getProperty_description().toString(), "text/html",
					"utf-8", null);

			// The auction table appears only for the "buy" category (any case) with at least one
			// date; the from-time and to-time arrays are read with the same index, so each must be
			// at least as long as the dates array.
			if (data.getProperty_category_type().equalsIgnoreCase("buy")
					&& data.getAuction_dates() != null
					&& data.getAuction_dates().length > 0) {

				findViewById(R.id.layout_actions).setVisibility(View.VISIBLE);
				for (int i = 0; i < data.getAuction_dates().length; i++) {

					TableRow row = new TableRow(getApplicationContext());

					TextView txt_setname = new TextView(
							getApplicationContext());
					// Rows are numbered from one, e.g. index 0 shows "Set 1".
					txt_setname.setText("Set " + String.valueOf(i + 1));
					setAuctionTextcolor(txt_setname);

					TextView txt_date = new TextView(getApplicationContext());
					txt_date.setText(data.getAuction_dates()[i]);
					setAuctionTextcolor(txt_date);

					TextView txt_timefrom = new TextView(
							getApplicationContext());
					txt_timefrom.setText(data.getAuction_fromtime()[i]);
					setAuctionTextcolor(txt_timefrom);

					TextView txt_timeto = new TextView(getApplicationContext());
					txt_timeto.setText(data.getAuction_totime()[i]);
					setAuctionTextcolor(txt_timeto);

					row.addView(txt_setname);
					row.addView(txt_date);
					row.addView(txt_timefrom);
					row.addView(txt_timeto);
					auction_tablelayout.addView(row);

				}
			}

			// With no images the pager gets no adapter and stays empty.
			if (data.getImagesarray() != null
					&& data.getImagesarray().length > 0) {
				mPageAdapter = new MyPageAdapter(getSupportFragmentManager(),
						data.getImagesarray());

				mPager.setAdapter(mPageAdapter);

				// Returning false leaves the event to the pager's own swipe handling after the
				// parent is told not to intercept.
				mPager.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Disallow the touch request for parent scroll on touch
						// of child view
						v.getParent()
								.requestDisallowInterceptTouchEvent(true);
						return false;
					}
				});

			}

			// The zoom buttons act on bingMapsView, which setupMap assigned earlier in this
			// method.
			ZoomButton zoomOutBtn = (ZoomButton) findViewById(R.id.zoomOutBtn);
			zoomOutBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bingMapsView.zoomOut();
				}
			});

			ZoomButton zoomInBtn = (ZoomButton) findViewById(R.id.zoomInBtn);
			zoomInBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bingMapsView.zoomIn();
				}
			});
		}
	}

	/**
	 * Gives one page per image string; the page count is the array length and each page title is
	 * the image string itself.
	 */
	class MyPageAdapter extends FragmentPagerAdapter {
		String[] proprtyimages;

		public MyPageAdapter(FragmentManager fm, String[] proprtyimages) {
			super(fm);
			this.proprtyimages = proprtyimages;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for positions it has not yet created, and it
			// keeps the fragments it has already added.
			return new ProprtyImageFragment(PropertyDetail.this, position,
					proprtyimages[position]);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.proprtyimages[position];
		}

		@Override
		public int getCount() {
			return proprtyimages.length;
		}
	}

	private void setAuctionTextcolor(TextView view) {

		view.setTextColor(Color.BLACK);

	}

	/**
	 * Sends property_id and device_id (from shared preferences) to the favourite endpoint; the
	 * endpoint string is passed again as the tag that comes back to callBackFromServer.
	 */
	private void addtofavouriteWsCall() {
		if (ConnectionClass.isNetworkAvailable(getApplicationContext())) {

			if (mTdialogue != null && !mTdialogue.isShowing()) {
				mTdialogue.show();
			}
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			listValue
					.add(new BasicNameValuePair("property_id", data
							.getProperty_id()));
			listValue
					.add(new BasicNameValuePair(
							"device_id",
							Utility.getAppSharedPreference(
									getApplicationContext(), "device_id")));

			new CommonTask(PropertyDetail.this,
					getString(R.string.WS_ADDPROPERTYTOFAVOURITE), listValue,
					callBackFromServer, getString(R.string.WS_ADDPROPERTYTOFAVOURITE))
					.execute();

		} else {
			// With no network the request is never sent, so the dialog is cancelled here and the
			// internet-check alert is shown instead.
			if (mTdialogue != null && mTdialogue.isShowing()) {
				mTdialogue.cancel();
			}
			Utility.showAlert(this, getString(R.string.lblinternetcheck));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void setupMap() {

		bingMapsView = (BingMapsView) findViewById(R.id.mapView);

		// The map style and the starting zoom come from the "viewtype" and "zoom" shared
		// preferences.
		bingMapsView.setMapStyle(Utility.getAppSharedPreference(
				getApplicationContext(), "viewtype"));

		bingMapsView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Disallow the parent to intercept touch events on the map
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// The GPS layer and the pin are created only once the map reports it is available, so
		// UpdateGPSPin never runs before the layer exists.
		bingMapsView.setMapLoadedListener(new MapLoadedListener() {
			@Override
			public void onAvailableChecked() {
				PropertyDetail.this._gpsLayer = new EntityLayer(
						Utility.DataLayers.GPS);
				PropertyDetail.this.bingMapsView.getLayerManager()
						.addLayer(PropertyDetail.this._gpsLayer);
				UpdateGPSPin();
			}
		});

		// Integer.parseInt needs the stored "zoom" value to be an integer string, or it throws
		// NumberFormatException.
		bingMapsView.loadMap(getString(R.string.lblbingmapkey), new Utility()
				.getCordinate(data.getProperty_lat(), data.getProperty_lng()),
				Integer.parseInt(Utility.getAppSharedPreference(
						getApplicationContext(), "zoom")),
				getString(R.string.mapCulture));
	}

	/**
	 * The position argument is a page's offset from the current page in page widths: 0 means
	 * centred, -1 means one page to the left and 1 means one page to the right.
	 */
	public class DepthPageTransformer implements ViewPager.PageTransformer {
		private static final float MIN_SCALE = 0.9f;

		@Override
		public void transformPage(View view, float position) {

			int pageWidth = view.getWidth();

			if (position < -1) { // [-Infinity,-1)
				// This page is way off-screen to the left.
				view.setAlpha(0);

			} else if (position <= 0) { // [-1,0]
				// Use the default slide transition when moving to the left page
				view.setAlpha(1);
				view.setTranslationX(0);
				view.setScaleX(1);
				view.setScaleY(1);

			} else if (position <= 1) { // (0,1]
				// Fade the page out.
				view.setAlpha(1 - position);

				// Counteract the default slide transition
				view.setTranslationX(pageWidth * -position);

				// Scale the page down (between MIN_SCALE and 1)
				float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
						* (1 - Math.abs(position));
				// For position 0.5 the page gets alpha 0.5, translationX of minus half the page
				// width and scale 0.9 + 0.1 × 0.5 = 0.95, so an incoming page grows from 0.9 to
				// full size as it fades in.
				view.setScaleX(scaleFactor);
				view.setScaleY(scaleFactor);

			} else { // (1,+Infinity]
				// This page is way off-screen to the right.
				view.setAlpha(0);
			}
		}
	}

	/**
	 * Rebuilds the single property pin: the icon URL is the category-image base path plus the
	 * property's category icon, shown at 90×90 with anchor (4, 35). The pin is added only when
	 * getCordinate returns a non-null point for the property's coordinates.
	 */
	private void UpdateGPSPin() {
		_gpsLayer.clear();
		PushpinOptions po = new PushpinOptions();
		po.Icon = getString(R.string.WS_PROPERTYCATEGORYIMAGEPATH)
				+ data.getProperty_category_icon();
		po.Width = 90;
		po.Height = 90;
		po.Anchor = new Point(4, 35);
		if (new Utility().getCordinate(data.getProperty_lat(),
				data.getProperty_lng()) != null) {
			final Pushpin location = new Pushpin(new Utility().getCordinate(
					data.getProperty_lat(), data.getProperty_lng()), po);
			location.Title = data.getproperty_title();

			_gpsLayer.add(location);
			bingMapsView.getLayerManager().addLayer(_gpsLayer);

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.btnContact) {

			if (data != null) {
				// With an empty email the agent is dialed at once; otherwise the user picks
				// between calling and emailing.
				if (data == null || data.getEmail().equalsIgnoreCase("")) {
					callToAgent();
				} else {
					showAlert(PropertyDetail.this,
							getString(R.string.lblwhatdouwanttodo));
				}
			}

		} else if (v.getId() == R.id.img_addtofavourite) {
			addtofavouriteWsCall();

		} else if (v.getId() == R.id.img_share) {
			// The shared text is the property share base URL followed by the property id.
			Intent iShare = new Intent(android.content.Intent.ACTION_SEND);
			iShare.setType("text/plain");
			iShare.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.app_name));

			// Add data to the intent, the receiving app will decide
			// what to do with it.

			iShare.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.WS_PROPERTYSHARE) + data.getProperty_id());
			startActivity(Intent.createChooser(iShare, "Share using"));
		} else if (v.getId() == R.id.img_streetview) {
			// Street view gets the title, category icon and raw latitude and longitude values as
			// extras.
			Intent iStreet = new Intent(PropertyDetail.this,
					ActivityStreetView.class);
			iStreet.putExtra("name",
					data.getproperty_title());
			iStreet.putExtra("cat",
					data.getProperty_category_icon());
			iStreet.putExtra("lat", data.getProperty_lat());
			iStreet.putExtra("lng", data.getProperty_lng());
			startActivity(iStreet);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The home (up) button closes this screen and returns true; any other item goes to the
	 * superclass, whose result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
		}

		break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	/**
	 * "Call" is the positive button and "Email" the negative one, and each dismisses the dialog
	 * before acting; the dialog is shown only if the activity is not finishing, and exceptions
	 * from show() are only logged.
	 */
	public void showAlert(Activity context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton("Call",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						callToAgent();
					}
				});

		builder.setNegativeButton("Email",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						openEmailTemplate();
					}
				});

		AlertDialog alert = builder.create();
		try {
			if (!context.isFinishing())
				alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ACTION_DIAL opens the dialer with the agent's number filled in but does not place the call.
	 */
	private void callToAgent() {

		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + data.getProperty_agent_telphoneno()));
		startActivity(intent);
	}

	/**
	 * Builds an email with an empty subject and body, addressed to the property's email.
	 */
	private void openEmailTemplate() {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// Subject
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
		// Content
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

		shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { data.getEmail() });

		PackageManager pm = getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent,
				0);
		// Launches the first resolved activity whose class name contains "android.gm" as a new
		// task; if no handler matches, nothing starts and the user sees no feedback.
		for (ResolveInfo app : activityList) {
			if ((app.activityInfo.name).contains("android.gm")) {
				ActivityInfo activity = app.activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				shareIntent.setComponent(name);
				startActivity(shareIntent);
				break;
			}
		}
	}

	@Override
	protected void onResumeFragments() {
		// Refreshes the location in the application object on each fragment resume; the latitude
		// and longitude returned here are discarded, so aLat and aLng keep the values read in
		// onCreate.
		super.onResumeFragments();
		((RealEstateApplication) getApplicationContext())
				.getLocation(getApplicationContext());
		((RealEstateApplication) getApplicationContext())
				.User_Latitude(getApplicationContext());
		((RealEstateApplication) getApplicationContext())
				.User_longitude(getApplicationContext());
	}

}
