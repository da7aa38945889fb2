package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miribex.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class SearchTest extends AppTest {

	@Test
	public void rentFormSavesTheSearchAndOpensTheMatchingResults() throws Exception {
		final Search search = start(Search.class, new Intent(app(), Search.class).putExtra("country", "Australia").putExtra("city", "Sydney"));
		waitFor(() -> ReflectionHelpers.getField(search, "menuPropertyType") != null);
		search.findViewById(R.id.layout_propertytype).performClick();
		pickFromLatestPopup("Apartment");
		search.findViewById(R.id.tab2).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.rent_range).getVisibility());
		assertEquals(View.VISIBLE, search.findViewById(R.id.rent_chkboxes).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.layout_pricerange).getVisibility());
		search.findViewById(R.id.layout_bedrooms).performClick();
		pickFromLatestPopup("2");
		search.findViewById(R.id.rent_range).performClick();
		Dialog range = ShadowDialog.getLatestDialog();
		range.findViewById(R.id.btnDone).performClick();
		assertEquals("Price from", ((EditText) range.findViewById(R.id.edt_pricefrom)).getError().toString());
		fillRange(range, "500", "800");
		assertEquals("$500-$800", text(search, R.id.txt_rentrange));
		search.findViewById(R.id.btnSearch).performClick();

		Intent results = next(search);
		Bundle sent = results.getBundleExtra("search");
		assertEquals("Rent", sent.getString("cat"));
		assertEquals("500-800", sent.getString("pricerange"));
		assertEquals("2", sent.getString("propertytype"));
		assertEquals("2", sent.getString("bedrooms"));
		assertEquals("false", sent.getString("furnished"));
		assertEquals("Rent", Utility.getAppSharedPreference(app(), "cat"));
		assertEquals("Sydney", Utility.getAppSharedPreference(app(), "city"));
		assertEquals("500-800", Utility.getAppSharedPreference(app(), "pricerange"));
		SearchResultActivity resultScreen = start(SearchResultActivity.class, results);
		assertEquals(Arrays.asList("2", "3"), ids((ListView) resultScreen.findViewById(R.id.list_searchproperty)));
	}

	@Test
	public void atLeastOneFieldIsNeededAndRentCheckBoxesCountOnlyForRent() throws Exception {
		Search search = start(Search.class, new Intent(app(), Search.class));
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals(search.getString(R.string.lblselectatleastonefield), latestAlert());
		((CheckBox) search.findViewById(R.id.chk_petsallow)).setChecked(true);
		search.findViewById(R.id.btnSearch).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());

		search.findViewById(R.id.tab2).performClick();
		search.findViewById(R.id.btnSearch).performClick();
		Bundle sent = next(search).getBundleExtra("search");
		assertEquals("Rent", sent.getString("cat"));
		assertEquals("true", sent.getString("petsallow"));
	}

	@Test
	public void buySendsPriceWithoutDollarsLandSizeAsNumberSortAsIndexAndNoRentFlags() throws Exception {
		Search search = start(Search.class, new Intent(app(), Search.class));
		search.findViewById(R.id.layout_pricerange).performClick();
		fillRange(ShadowDialog.getLatestDialog(), "100000", "900000");
		search.findViewById(R.id.layout_minimumlandsize).performClick();
		Dialog land = ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, land.findViewById(R.id.edt_priceto).getVisibility());
		fillRange(land, "1000", "");
		assertEquals("1000 sq.ft ", text(search, R.id.txt_landsize));
		((CheckBox) search.findViewById(R.id.chk_furnished)).setChecked(true);
		search.findViewById(R.id.layout_sort).performClick();
		pickFromLatestPopup("Price: high to low");
		search.findViewById(R.id.btnSearch).performClick();

		Bundle sent = next(search).getBundleExtra("search");
		assertEquals("Buy", sent.getString("cat"));
		assertEquals("100000-900000", sent.getString("pricerange"));
		assertEquals("1000", sent.getString("landsize"));
		assertEquals("", sent.getString("furnished"));
		assertEquals("2", sent.getString("sort"));

		search.findViewById(R.id.btnclearall).performClick();
		assertEquals("", text(search, R.id.txt_pricerange) + text(search, R.id.txt_rentrange) + text(search, R.id.txt_landsize));
	}

	private static void fillRange(Dialog dialog, String from, String to) {
		((EditText) dialog.findViewById(R.id.edt_pricefrom)).setText(from);
		((EditText) dialog.findViewById(R.id.edt_priceto)).setText(to);
		dialog.findViewById(R.id.btnDone).performClick();
	}

	private static String text(Search search, int id) {
		return ((TextView) search.findViewById(id)).getText().toString();
	}
}
