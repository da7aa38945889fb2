/*
 * Shows a list of countries loaded from the server and opens CityActivity for the one tapped.
 * Building the view starts the request and shows the progress dialog. The shared callback parses
 * the "country" array of plain strings into AddressData rows, binds them to an AreaAdapter and
 * cancels the dialog. The adapter reports row taps through clickAddress, which looks the name up
 * in dataList by position. onStart and onStop pass the activity to EasyTracker to start and stop
 * analytics tracking.
 */
package com.miribex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.CityActivity;
import com.miribex.R;
import com.miribex.adapter.AreaAdapter;
import com.miribex.custom.CustomFragment;
import com.miribex.interfaces.ResponceInterface;
import com.miribex.model.AddressData;
import com.miribex.utils.CommonTask;
import com.miribex.utils.ConnectionClass;
import com.miribex.utils.TransparentProgressDialog;
import com.miribex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryFragment extends CustomFragment {

	/**
	 * Created once in setUpUi and reused; it is shown before the request and cancelled by the
	 * callback, or straight away when there is no network.
	 */
	private TransparentProgressDialog mTdialogue;
	private View mView;
	ListView lst_countrycitydistrict;
	AreaAdapter areaAdapter;

	/**
	 * Rebuilt from scratch on each response; clickAddress reads names from it by row index, so its
	 * order must match the adapter's rows.
	 */
	ArrayList<AddressData> dataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.countrycitydistrictview, null);
		setUpUi(mView);
		return mView;
	}

	/* initialize the user interface control */
	private void setUpUi(View v) {
		if (mTdialogue == null) {
			mTdialogue = new TransparentProgressDialog(getActivity(),
					R.drawable.preloader);
		}

		// Looks the list up in the field mView rather than the parameter; both point to the same
		// view because onCreateView assigns mView before calling setUpUi.
		lst_countrycitydistrict = (ListView) mView
				.findViewById(R.id.lst_countrycitydistrict);

		// call for get country list WS from server
		getCountryCityDistrictWsCall();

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

	/* get country list WS call from server */
	private void getCountryCityDistrictWsCall() {
		if (ConnectionClass.isNetworkAvailable(getActivity()
				.getApplicationContext())) {
			// display progress dialogue
			if (mTdialogue != null && !mTdialogue.isShowing()) {
				mTdialogue.show();
			}
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			// No parameters are sent; the same string resource is passed as both the service name
			// and the tag, and the callback compares the tag to decide how to parse the reply.
			new CommonTask(getActivity(),
					getString(R.string.WS_GETCOUTRYCITYLIST), listValue,
					callBackFromServer,
					getString(R.string.WS_GETCOUTRYCITYLIST)).execute();
		} else {
			if (mTdialogue != null && mTdialogue.isShowing()) {
				mTdialogue.cancel();
			}
			Utility.showAlert(getActivity(),
					getString(R.string.lblinternetcheck));
		}
	}

	public MapViewer.ClickAddress clickAddress = new MapViewer.ClickAddress() {

		@Override
		public void click(int position) {
			// Ignores taps before any country has loaded or when the list is empty.
			if (dataList != null && dataList.size() > 0) {
				startActivity(new Intent(getActivity(), CityActivity.class)
						.putExtra("country", dataList.get(position).name));

			}
		}

	};

	/*
	 * call back from server to display the country list
	 */

	ResponceInterface callBackFromServer = new ResponceInterface() {
		@Override
		public void onResponse(String result, String web) {

			// checking whether fragment is added or not
			if (isAdded()) {
				// A null result is treated as a connection failure.
				if (result != null) {

					if (web.equalsIgnoreCase(getString(R.string.WS_GETCOUTRYCITYLIST))) {

						try {
							// If parsing fails partway, dataList keeps the rows read so far and is
							// still bound below; a missing "country" key therefore yields an empty
							// list.
							dataList = new ArrayList<AddressData>();
							JSONObject resultObject = new JSONObject(result);
							JSONArray arrayCountry = resultObject
									.getJSONArray("country");

							for (int i = 0; i < arrayCountry.length(); i++) {
								AddressData data = new AddressData();
								data.name = arrayCountry.getString(i);
								dataList.add(data);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (dataList != null) {
							areaAdapter = new AreaAdapter(getActivity(),dataList,clickAddress);
							lst_countrycitydistrict.setAdapter(areaAdapter);
						}

					}
				} else {
					// internet not available
					Utility.showAlert(getActivity(),
							getString(R.string.lblinternetcheck));
				}

				// cancel progress dialogue
				if (mTdialogue != null && mTdialogue.isShowing()) {
					mTdialogue.cancel();
				}
			}
		}
	};

}
