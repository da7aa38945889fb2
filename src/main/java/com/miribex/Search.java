/*
 * Builds a property search form with buy and rent modes, gathers filter values from popup menus, a
 * reused input dialog and check boxes, then opens SearchResultActivity with them. On creation it
 * wires the click handlers, creates the dialog and starts two web service calls through
 * CommonTask, whose replies come back to callBackFromServer; only the category reply is parsed,
 * filling mCategoryJArray and the property type menu. Chosen values live only as TextView text
 * until search time, when tabCall maps the property type name back to its category id and the sort
 * label to its index in mArraySort. It packs everything into a Bundle and also stores it through
 * saveDataToPrefs, along with country, city and district from the launching Intent.
 */
package com.miribex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.custom.CustomActivity;
import com.miribex.interfaces.ResponceInterface;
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

public class Search extends CustomActivity implements View.OnClickListener,
		PopupMenu.OnMenuItemClickListener {
	/**
	 * Current mode: true for buy, false for rent; set at startup and on each tab switch by
	 * setupSearchOptions.
	 */
	private boolean buy;
	PopupMenu menu, menuPropertyType, menuSort;
	/**
	 * Id of the bedrooms, bathrooms or parking layout tapped last, stored in onClick before the
	 * shared number menu is shown and read in onMenuItemClick.
	 */
	private int mClickId;
	/**
	 * Sort labels from R.array.arr_sort; the search sends the index of the chosen label, not its
	 * text, so picking the third label sends "2".
	 */
	private String[] mArraySort;
	/**
	 * These views hold both the display and the chosen value of each filter; empty text means the
	 * filter is unset, and tabCall reads them directly.
	 */
	TextView txt_bedrooms, txt_parkingspace, txt_bathrooms, txt_pricerange,
			txt_landsize, txt_propertytype, txt_rentrange, txt_sort;
	/**
	 * Progress indicator shown while a web call runs and cancelled in callBackFromServer or when
	 * the network is unavailable.
	 */
	private TransparentProgressDialog mTdialogue;
	/**
	 * Category list from the server; null until the category reply has been parsed.
	 */
	private JSONArray mCategoryJArray;
	/**
	 * Single dialog reused for price range, rent range and land size entry; showDialogue resets
	 * its fields and listeners on each use.
	 */
	private Dialog mDialogue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance(this);
		setContentView(R.layout.search);
		setUpUi();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Analytics session starts here and stops in onStop, so only visible time is tracked.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	private void setUpUi() {

		// Created once; the guard keeps repeated setup from building a second indicator.
		if (mTdialogue == null) {
			mTdialogue = new TransparentProgressDialog(this,
					R.drawable.preloader);
		}
		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.tab1).setOnClickListener(this);
		findViewById(R.id.tab2).setOnClickListener(this);
		findViewById(R.id.layout_pricerange).setOnClickListener(this);
		findViewById(R.id.layout_minimumlandsize).setOnClickListener(this);
		findViewById(R.id.layout_bedrooms).setOnClickListener(this);
		findViewById(R.id.layout_bathrooms).setOnClickListener(this);
		findViewById(R.id.layout_parkingspace).setOnClickListener(this);
		findViewById(R.id.layout_propertytype).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.rent_range).setOnClickListener(this);
		findViewById(R.id.layout_sort).setOnClickListener(this);
		findViewById(R.id.btnclearall).setOnClickListener(this);
		// Must run before any tap can reach showDialogue, which reads views from mDialogue.
		createDialogue();
		txt_bedrooms = (TextView) findViewById(R.id.txt_bedrooms);
		txt_parkingspace = (TextView) findViewById(R.id.txt_parkingspace);
		txt_bathrooms = (TextView) findViewById(R.id.txt_bathrooms);
		txt_propertytype = (TextView) findViewById(R.id.txt_propertytype);
		txt_rentrange = (TextView) findViewById(R.id.txt_rentrange);
		txt_pricerange = (TextView) findViewById(R.id.txt_pricerange);
		txt_landsize = (TextView) findViewById(R.id.txt_landsize);
		txt_sort = (TextView) findViewById(R.id.txt_sort);

		// Both calls share one progress indicator, and callBackFromServer cancels it on whichever
		// reply arrives first.
		getCategoryWsCall();
		getCountryCityDistrictWsCall();
		// One shared menu serves bedrooms, bathrooms and parking; mClickId tells them apart
		menu = new PopupMenu(this, findViewById(R.id.layout_bedrooms));
		menu = new PopupMenu(this, findViewById(R.id.layout_bathrooms));
		menu = new PopupMenu(this, findViewById(R.id.layout_parkingspace));
		menuSort = new PopupMenu(this, findViewById(R.id.layout_sort));
		// Number picks go to this activity's onMenuItemClick, while the sort menu gets its own
		// listener so its picks land only in txt_sort.
		menu.setOnMenuItemClickListener(this);
		String[] arr_number = getResources().getStringArray(
				R.array.arr_number);
		menuSort.setOnMenuItemClickListener(sortClick);
		// Each label becomes a menu item whose title is later copied into the target TextView as
		// is.
		for (int i = 0; i < arr_number.length; i++) {
			menu.getMenu().add(arr_number[i]);

		}
		mArraySort = getResources().getStringArray(
				R.array.arr_sort);
		for (int i = 0; i < mArraySort.length; i++) {
			menuSort.getMenu().add(mArraySort[i]);

		}
		buy = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The search button and both tabs share tabCall, which tells them apart by view id.
		case R.id.btnSearch:
		case R.id.tab1:
		case R.id.tab2:
			tabCall(v);
			break;
		case R.id.layout_pricerange:
			showDialogue(R.id.layout_pricerange,
					getString(R.string.lblpricefrom),
					getString(R.string.lblpriceto));
			break;
		case R.id.rent_range:
			showDialogue(R.id.rent_range, getString(R.string.lblpricefrom),
					getString(R.string.lblpriceto));
			break;
		case R.id.layout_propertytype:
			// This menu only exists once the category reply has been parsed; before that a tap
			// does nothing.
			if (menuPropertyType != null) {
				menuPropertyType.show();
			}
			break;
		case R.id.layout_bedrooms:
		case R.id.layout_bathrooms:
		case R.id.layout_parkingspace:
			// The id must be stored before showing the menu because all three fields share it.
			mClickId = v.getId();
			menu.show();
			break;
		case R.id.layout_sort:
			menuSort.show();
			break;
		case R.id.layout_minimumlandsize:
			// An empty "to" label puts the dialog in single-field mode, with the second field
			// hidden and the result written as a land size.
			showDialogue(R.id.layout_minimumlandsize,
					getString(R.string.lblenterlandsize), "");
			break;
		case R.id.btnclearall:
			clearAll();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the text fields are cleared; the check boxes keep their state.
	 */
	private void clearAll() {
		txt_bedrooms.setText("");
		txt_parkingspace.setText("");
		txt_bathrooms.setText("");
		txt_propertytype.setText("");
		txt_rentrange.setText("");
		txt_pricerange.setText("");
		txt_landsize.setText("");
		txt_sort.setText("");
	}

	private void tabCall(View v) {
		// The pressed tab is disabled and the other enabled, so the disabled tab marks the active
		// mode.
		if (v.getId() == R.id.tab1 || v.getId() == R.id.tab2) {
			setupSearchOptions(v.getId() == R.id.tab1);
			v.setEnabled(false);
			if (v.getId() == R.id.tab1) {
				findViewById(R.id.tab2).setEnabled(true);
			} else {
				findViewById(R.id.tab1).setEnabled(true);
			}
		} else if (v.getId() == R.id.btnSearch) {
			// Both stay empty strings if nothing is chosen or no match is found, and are sent that
			// way.
			String propertycatid = "", positionSort = "";
			if (txt_propertytype.getText().length() > 0) {
				// Case-insensitive scan over all categories matching the shown name; if two
				// categories share a name, the last one's id wins, and a malformed entry is
				// skipped.
				for (int i = 0; i < mCategoryJArray.length(); i++) {

					try {
						JSONObject objectCategoty = mCategoryJArray
								.getJSONObject(i);
						if (txt_propertytype
								.getText()
								.toString()
								.equalsIgnoreCase(
										objectCategoty
												.getString("property_category_name"))) {
							propertycatid = objectCategoty
									.getString("property_category_id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Turns the chosen sort label back into its index; for example, with labels [A, B, C]
			// and "b" shown, positionSort becomes "1".
			if (txt_sort.getText().length() > 0) {
				for (int i = 0; i < mArraySort.length; i++) {
					if (mArraySort[i].equalsIgnoreCase(txt_sort.getText()
							.toString())) {
						positionSort = String.valueOf(i);
					}
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("propertytype", propertycatid.trim());
			bundle.putString("bedrooms", txt_bedrooms.getText().toString());
			bundle.putString("parking", txt_parkingspace.getText().toString());
			bundle.putString("bathroom", txt_bathrooms.getText().toString());
			// Strips the suffix that showDialogue appends, so "1200 sq.ft " becomes "1200"; the
			// any label passes through unchanged.
			bundle.putString(
					"landsize",
					txt_landsize.getText().toString().replace(" sq.ft ", "")
							.trim());
			bundle.putString("sort", positionSort);
			bundle.putString(
					"suburbs",
					String.valueOf(((CheckBox) findViewById(R.id.chk_surroundingsuburbs))
							.isChecked()));

			// tab2 still enabled means the buy tab is the active one
			if (findViewById(R.id.tab2).isEnabled()) {
				// Buy mode needs at least one filter set or the suburbs box checked; rent-only
				// check boxes are not counted here, and with nothing set an alert is shown and no
				// search starts.
				if (txt_pricerange.getText().length() > 0
						|| txt_bedrooms.getText().length() > 0
						|| txt_parkingspace.getText().length() > 0
						|| txt_bathrooms.getText().length() > 0
						|| txt_landsize.getText().length() > 0
						|| txt_propertytype.getText().length() > 0
						|| txt_sort.getText().length() > 0
						|| ((CheckBox) findViewById(R.id.chk_surroundingsuburbs))
								.isChecked()) {
					// Drops every dollar sign, so "$100-$500" is sent as "100-500".
					String price = String.valueOf(txt_pricerange.getText())
							.replace("$", "");
					bundle.putString("pricerange", price.trim());
					// Rent-only keys are sent as empty strings in buy mode, so the results screen
					// always finds every key.
					bundle.putString("furnished", "");
					bundle.putString("petsallow", "");
					bundle.putString("smokepermit", "");
					bundle.putString("cat", "Buy");

					// The same values go to preferences under the same keys as the bundle.
					saveDataToPrefs(
							propertycatid.trim(), txt_bedrooms.getText()
									.toString(), txt_parkingspace.getText()
									.toString(), txt_bathrooms.getText()
									.toString(), txt_landsize.getText()
									.toString().replace(" sq.ft ", "").trim(),
							positionSort,
							String.valueOf(((CheckBox) findViewById(R.id.chk_surroundingsuburbs))
									.isChecked()), price.trim(), "", "", "",
							"Buy");

					startActivity(new Intent(this, SearchResultActivity.class)
							.putExtra("search", bundle));
				} else {
					Utility.showAlert(this,
							getString(R.string.lblselectatleastonefield));
				}

			} else {
				// Rent mode also counts the furnished, pets and smoking boxes as a chosen filter.
				if (txt_rentrange.getText().length() > 0
						|| txt_bedrooms.getText().length() > 0
						|| txt_parkingspace.getText().length() > 0
						|| txt_bathrooms.getText().length() > 0
						|| txt_landsize.getText().length() > 0
						|| txt_propertytype.getText().length() > 0
						|| txt_sort.getText().length() > 0
						|| ((CheckBox) findViewById(R.id.chk_surroundingsuburbs))
								.isChecked()
						|| ((CheckBox) findViewById(R.id.chk_furnished))
								.isChecked()
						|| ((CheckBox) findViewById(R.id.chk_petsallow))
								.isChecked()
						|| ((CheckBox) findViewById(R.id.chk_smokepermit))
								.isChecked()) {
					// Same dollar stripping as buy mode, applied to the rent range text.
					String price = String.valueOf(txt_rentrange.getText())
							.replace("$", "");
					bundle.putString("pricerange", price.trim());
					bundle.putString("furnished", String
							.valueOf(((CheckBox) findViewById(R.id.chk_furnished))
									.isChecked()));

					bundle.putString("petsallow", String
							.valueOf(((CheckBox) findViewById(R.id.chk_petsallow))
									.isChecked()));

					bundle.putString("smokepermit",
							String.valueOf(((CheckBox) findViewById(R.id.chk_smokepermit))
									.isChecked()));
					bundle.putString("cat", "Rent");


					saveDataToPrefs(
							propertycatid.trim(), txt_bedrooms.getText()
									.toString(), txt_parkingspace.getText()
									.toString(), txt_bathrooms.getText()
									.toString(), txt_landsize.getText()
									.toString().replace(" sq.ft ", "").trim(),
							positionSort,
							String.valueOf(((CheckBox) findViewById(R.id.chk_surroundingsuburbs))
									.isChecked()),
							price.trim(),
							String.valueOf(((CheckBox) findViewById(R.id.chk_furnished))
									.isChecked()),
							String.valueOf(((CheckBox) findViewById(R.id.chk_petsallow))
									.isChecked()),
							String.valueOf(((CheckBox) findViewById(R.id.chk_smokepermit))
									.isChecked()), "Rent");

					startActivity(new Intent(this, SearchResultActivity.class)
							.putExtra("search", bundle));
				} else {
					Utility.showAlert(this,
							getString(R.string.lblselectatleastonefield));
				}

			}
		}
	}

	/**
	 * Stores each value under the same key the bundle uses; country, city and district come from
	 * the starting Intent, and getStringExtra returns null for any extra the launcher did not
	 * supply.
	 */
	private void saveDataToPrefs(String propertytype, String bedrooms,
			String parking, String bathroom, String landsize, String sort,
			String suburbs, String pricerange, String furnished,
			String petsallow, String smokepermit, String cat) {
		Utility.savePreference(getApplicationContext(), "propertytype",
				propertytype);
		Utility.savePreference(getApplicationContext(), "bedrooms", bedrooms);
		Utility.savePreference(getApplicationContext(), "parking", parking);
		Utility.savePreference(getApplicationContext(), "bathroom", bathroom);
		Utility.savePreference(getApplicationContext(), "landsize", landsize);
		Utility.savePreference(getApplicationContext(), "sort", sort);
		Utility.savePreference(getApplicationContext(), "suburbs", suburbs);
		Utility.savePreference(getApplicationContext(), "pricerange",
				pricerange);
		Utility.savePreference(getApplicationContext(), "furnished", furnished);
		Utility.savePreference(getApplicationContext(), "petsallow", petsallow);
		Utility.savePreference(getApplicationContext(), "smokepermit",
				smokepermit);
		Utility.savePreference(getApplicationContext(), "cat", cat);
		Utility.savePreference(getApplicationContext(), "country", getIntent()
				.getStringExtra("country"));
		Utility.savePreference(getApplicationContext(), "city", getIntent()
				.getStringExtra("city"));
		Utility.savePreference(getApplicationContext(), "district", getIntent()
				.getStringExtra("district"));
	}

	private void createDialogue() {
		mDialogue = new Dialog(this);
		// A window feature has to be requested before setContentView, so this order is required.
		mDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialogue.setContentView(R.layout.dialogue_view);
	}

	/**
	 * from and to serve both as hints and as error messages; an empty to selects the single-field
	 * land size mode.
	 */
	private void showDialogue(final int layoutId, final String from,
			final String to) {
		final CheckBox chk_any = (CheckBox) mDialogue
				.findViewById(R.id.chk_any);
		final EditText edt_pricefrom = (EditText) mDialogue
				.findViewById(R.id.edt_pricefrom);
		// Entries are cleared because the dialog is reused, but chk_any keeps its checked state
		// from the last use.
		edt_pricefrom.setText("");
		final EditText edt_priceto = (EditText) mDialogue
				.findViewById(R.id.edt_priceto);
		edt_priceto.setText("");
		edt_priceto.setVisibility(View.VISIBLE);
		edt_pricefrom.setVisibility(View.VISIBLE);
		final Button btnDone = (Button) mDialogue.findViewById(R.id.btnDone);

		mDialogue.setCancelable(true);
		// Shows the dialog only if it is not already visible, so a second tap does not open it
		// twice.
		if (!mDialogue.isShowing()) {
			mDialogue.show();
		}
		switch (layoutId) {
		case R.id.layout_pricerange:
		case R.id.rent_range:
			edt_pricefrom.setHint(from);
			edt_priceto.setHint(to);
			break;

		case R.id.layout_minimumlandsize:
			edt_pricefrom.setHint(from);
			edt_priceto.setVisibility(View.GONE);
			break;

		default:
			break;
		}
		// Listeners are replaced on every call so the closures capture this call's layoutId and
		// labels.
		chk_any.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				edt_pricefrom.setError(null);
				edt_priceto.setError(null);
				// A checked "any" box disables both fields and clears old errors, since no bounds
				// will be read.
				edt_pricefrom.setEnabled(!chk_any.isChecked());
				edt_priceto.setEnabled(!chk_any.isChecked());
			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With "any" checked, no input is validated; the target field just gets the any
				// label and the dialog closes.
				if (chk_any.isChecked()) {
					// an empty "to" hint means the land size dialog
					if (to.length() > 0) {
						switch (layoutId) {
						case R.id.layout_pricerange:

							// Setting the price range to any also sets the rent range to any.
							txt_pricerange.setText(getString(R.string.lblany));
							txt_rentrange.setText(getString(R.string.lblany));
							break;
						case R.id.rent_range:
							txt_rentrange.setText(getString(R.string.lblany));
							break;

						default:
							break;
						}
					} else {
						txt_landsize.setText(getString(R.string.lblany));
					}
					mDialogue.dismiss();
				} else {
					edt_pricefrom.setError(null);
					edt_priceto.setError(null);
					// Only the first empty required field gets an error, carrying its own label as
					// the message; the dialog stays open until the input is valid.
					if (TextUtils.isEmpty(edt_pricefrom.getText().toString())) {
						edt_pricefrom.setError(from);
					}

					else if (TextUtils
							.isEmpty(edt_priceto.getText().toString())
							&& to.length() > 0) {
						edt_priceto.setError(to);
					}

					else {
						if (to.length() > 0) {
							switch (layoutId) {
							case R.id.layout_pricerange:
								// With 100 and 500 entered this writes "$100-$500"; tabCall later
								// strips the dollar signs.
								txt_pricerange.setText("$"
										+ edt_pricefrom.getText().toString()
										+ "-" + "$"
										+ edt_priceto.getText().toString());

								// falls through: the rent range gets the same value
							case R.id.rent_range:
								txt_rentrange.setText("$"
										+ edt_pricefrom.getText().toString()
										+ "-" + "$"
										+ edt_priceto.getText().toString());
								break;

							default:
								break;
							}
						} else {
							// "1200" is stored as "1200 sq.ft "; the trailing space matches the
							// exact " sq.ft " that tabCall removes.
							txt_landsize.setText(edt_pricefrom.getText()
									.toString() + " sq.ft ");
						}
						mDialogue.dismiss();
					}
				}
			}
		});

	}

	/**
	 * true hides the rent range and rent check boxes and shows the price range; false does the
	 * reverse.
	 */
	private void setupSearchOptions(boolean buy) {
		this.buy = buy;
		findViewById(R.id.rent_range).setVisibility(buy ? View.GONE : View.VISIBLE);
		findViewById(R.id.rent_chkboxes).setVisibility(buy ? View.GONE : View.VISIBLE);
		findViewById(R.id.layout_pricerange).setVisibility(buy ? View.VISIBLE : View.GONE);
	}

	PopupMenu.OnMenuItemClickListener sortClick = new PopupMenu.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// The label text is stored as is; tabCall maps it back to its index.
			txt_sort.setText(item.getTitle());

			return false;
		}
	};

	/**
	 * Sends an empty parameter list; the service name is also passed as the tag that returns to
	 * the callback as web.
	 */
	private void getCategoryWsCall() {

		if (ConnectionClass.isNetworkAvailable(getApplicationContext())) {
			if (mTdialogue != null && !mTdialogue.isShowing()) {
				mTdialogue.show();
			}
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			new CommonTask(getApplicationContext(),
					getString(R.string.WS_GETCATEGORYLIST), listValue,
					callBackFromServer, getString(R.string.WS_GETCATEGORYLIST))
					.execute();
		} else {
			// Without a network connection the indicator is cancelled and an alert shown, and no
			// call is made.
			if (mTdialogue != null && mTdialogue.isShowing()) {
				mTdialogue.cancel();
			}
			Utility.showAlert(this, getString(R.string.lblinternetcheck));
		}
	}

	private void getCountryCityDistrictWsCall() {

		if (ConnectionClass.isNetworkAvailable(getApplicationContext())) {
			if (mTdialogue != null && !mTdialogue.isShowing()) {
				mTdialogue.show();
			}
			List<NameValuePair> listValue = new ArrayList<NameValuePair>();
			new CommonTask(getApplicationContext(),
					getString(R.string.WS_GETCOUTRYCITYLIST), listValue,
					callBackFromServer, getString(R.string.WS_GETCOUTRYCITYLIST))
					.execute();
		} else {
			if (mTdialogue != null && mTdialogue.isShowing()) {
				mTdialogue.cancel();
			}
			Utility.showAlert(this, getString(R.string.lblinternetcheck));
		}
	}

	ResponceInterface callBackFromServer = new ResponceInterface() {

		@Override
		public void onResponse(String result, String web) {
			// A null result is treated as a failed connection and raises the same alert as being
			// offline.
			if (result != null) {

				// only the category response is parsed; the country/city response is ignored
				if (!web.equalsIgnoreCase(getString(R.string.WS_GETCOUTRYCITYLIST))) {

					try {
						JSONObject resultObject = new JSONObject(result);
						if (resultObject.getString("msg").equalsIgnoreCase(
								"success")) {

						}
						// A reply without a category array throws JSONException, which is caught,
						// so the property type menu stays as it was.
						mCategoryJArray = resultObject
								.getJSONArray("category");
						// A fresh menu is built on each category reply, with items in server
						// order.
						menuPropertyType = new PopupMenu(Search.this, findViewById(R.id.layout_propertytype));
						for (int i = 0; i < mCategoryJArray.length(); i++) {

							JSONObject objectCategoty = mCategoryJArray
									.getJSONObject(i);
							menuPropertyType.getMenu().add(
									objectCategoty.getString("property_category_name"));
						}
						menuPropertyType.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// The chosen name is shown as is; tabCall later maps it back to
								// its category id.
								txt_propertytype.setText(item.getTitle());
								return false;
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} else {

				Utility.showAlert(Search.this,
						getString(R.string.lblinternetcheck));
			}
			// The indicator is cancelled after every reply, including ignored and failed ones.
			if (mTdialogue != null && mTdialogue.isShowing()) {
				mTdialogue.cancel();
			}
		}
	};

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Routes the pick to bedrooms, bathrooms or parking, based on the layout tapped last; any
		// other id is ignored.
		switch (mClickId) {
		case R.id.layout_bedrooms:
			txt_bedrooms.setText(item.getTitle());
			break;
		case R.id.layout_bathrooms:
			txt_bathrooms.setText(item.getTitle());
			break;
		case R.id.layout_parkingspace:
			txt_parkingspace.setText(item.getTitle());
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// The action bar home button closes this screen; other items go to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
