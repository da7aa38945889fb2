/*
 * Lets the user drill down from a country to a city and then to a district. Each instance posts
 * the country, plus the city when the intent has one, to the city-list web service through
 * CommonTask. The callback then fills the list with the returned "city" or "district" names.
 * Tapping a city opens a new CityActivity carrying country and city, so that second instance asks
 * for districts. Tapping a district opens Search with country, city and district. A progress
 * dialog covers the request and is closed when the callback ends.
 */
package com.miribex;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.adapter.AreaAdapter;
import com.miribex.custom.CustomActivity;
import com.miribex.interfaces.ResponceInterface;
import com.miribex.model.AddressData;
import com.miribex.ui.MapViewer;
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

public class CityActivity extends CustomActivity {

	AreaAdapter areaAdapter;
	ListView lst_countrycitydistrict;
	
	private TransparentProgressDialog mTdialogue;
	/**
	 * These are the rows shown in the list, rebuilt on each response. clickAddress reads them by
	 * position to find the tapped name, so their order must match the adapter's.
	 */
	ArrayList<AddressData> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//adding Google Analytic To Application
		EasyTracker.getInstance(this);
		setContentView(R.layout.countrycitydistrictview);
		setUpUi();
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
	//bind views
	private void setUpUi() {
		// The dialog is created once and reused. getCountryCityDistrictWsCall only shows it when
		// it is not already showing.
		if (mTdialogue == null) {
			mTdialogue = new TransparentProgressDialog(this,
					R.drawable.preloader);
		}
		lst_countrycitydistrict = (ListView) findViewById(R.id.lst_countrycitydistrict);
		// The request starts straight away from onCreate, so the list stays empty until the
		// callback fires.
		getCountryCityDistrictWsCall();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		 return super.onCreateOptionsMenu(menu);		
	}
	
	
	/*************************** Start:Handle HomeButton Action *********************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag=false;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			flag= true;
		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}
	/*************************** End:Handle HomeButton Action *********************************/
	
	
	/**************************** Start: CountryCityDistrict Ws Call ****************************/
	
	private void getCountryCityDistrictWsCall() {

		if(ConnectionClass.isNetworkAvailable(getApplicationContext())){
			if (mTdialogue != null) {
				if (!mTdialogue.isShowing()){
				mTdialogue.show();
				}
			}
			List<NameValuePair> listValue=new ArrayList<NameValuePair>();
			// Whether a "city" extra is present, not its value, decides the level. Without it the
			// service is asked for cities; with it, for the districts of that city.
			listValue.add(new BasicNameValuePair("country_name",getIntent().getStringExtra("country")));
			
			if(getIntent().hasExtra("city")){
				
				listValue.add(new BasicNameValuePair("city_name",getIntent().getStringExtra("city")));
			}
			
			// The service resource is passed twice: once as the request target and once as the tag
			// that comes back in onResponse. There the tag is compared to route the result.
			new CommonTask(getApplicationContext(),getString(R.string.WS_GETCOUTRYCITYLIST), listValue,callBackFromServer,getString(R.string.WS_GETCOUTRYCITYLIST)).execute();

		}else{
			if (mTdialogue != null) {
				if (mTdialogue.isShowing()) {
					mTdialogue.cancel();
				}
			}
			// With no network, nothing is sent and only an alert is shown.
			Utility.showAlert(CityActivity.this, getString(R.string.lblinternetcheck));	                                 
		}
	}

	ResponceInterface callBackFromServer = new ResponceInterface() {

		@Override
		public void onResponse(String result, String web) {

			if (result != null) {
				if(web.equalsIgnoreCase(getString(R.string.WS_GETCOUTRYCITYLIST))){
					try {
						// A new list is made before parsing begins. If a JSONException stops the
						// loop part-way, the rows read so far are still handed to the adapter
						// below.
						dataList=new ArrayList<AddressData>();
						JSONObject resultObject = new JSONObject(result);
						// This must use the same "city" extra test as the request, because the
						// response key ("district" or "city") follows from what was asked.
						if(getIntent().hasExtra("city")){
							
							JSONArray arraycity = resultObject
									.getJSONArray("district");
							for (int i = 0; i < arraycity.length(); i++) {
								AddressData data=new AddressData();
								data.name = arraycity.getString(i);
								dataList.add(data);
							}
						}else{
							JSONArray arraycity = resultObject
									.getJSONArray("city");
							for (int i = 0; i < arraycity.length(); i++) {
								AddressData data=new AddressData();
								data.name = arraycity.getString(i);
								dataList.add(data);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(dataList != null){
						areaAdapter=new AreaAdapter(CityActivity.this,dataList, clickAddress);
						lst_countrycitydistrict.setAdapter(areaAdapter);	
					}
					
				}
				
			}else{
				// A null result is treated as a connection failure and shown as the internet-check
				// alert.
				Utility.showAlert(CityActivity.this,
						getString(R.string.lblinternetcheck));		
			}
			// This runs for every response, including a null result and a parse error, so the
			// dialog never stays up after a reply arrives.
			if (mTdialogue != null) {
				if (mTdialogue.isShowing()) {
					mTdialogue.cancel();
				}
			}
		}
	};
	public MapViewer.ClickAddress clickAddress=new  MapViewer.ClickAddress() {
		
		@Override
		public void click(int position) {
			// This guards against taps before any data has arrived, or on an empty list.
			if(dataList != null && dataList.size() > 0){
			if(getIntent().hasExtra("city")){
				startActivity(new Intent(CityActivity.this,Search.class).putExtra("country",getIntent().getStringExtra("country")).
						putExtra("city",getIntent().getStringExtra("city")).putExtra("district",dataList.get(position).name));
				
			}else{
				// Reopening this same activity with the chosen city moves it to the district
				// level. For example, with country X, tapping row Y starts a CityActivity with
				// country X and city Y, and that instance then requests Y's districts.
				startActivity(new Intent(CityActivity.this,CityActivity.class).putExtra("country",getIntent().getStringExtra("country")).
						putExtra("city",dataList.get(position).name));
			  }
			}
		}
	};
	/**************************** End: CountryCityDistrict Ws Call ****************************/
	
	
}
