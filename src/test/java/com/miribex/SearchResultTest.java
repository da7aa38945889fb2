package com.miribex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.miribex.ui.SearchResult;
import com.miribex.utils.Utility;

import org.bingmaps.sdk.BingMapsView;
import org.bingmaps.sdk.EntityClickedListener;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class SearchResultTest extends AppTest {

	@Test
	public void listsAndPinsTheResultsLoadsTenMoreAndOpensATappedRowOrPin() throws Exception {
		SearchResultActivity results = start(SearchResultActivity.class,
				new Intent(app(), SearchResultActivity.class).putExtra("search", search("Buy", "")));
		final ListView list = (ListView) results.findViewById(R.id.list_searchproperty);
		assertEquals(Arrays.asList("1", "5", "7", "8", "10", "12", "14", "16", "18", "19"), ids(list));
		BingMapsView map = (BingMapsView) results.findViewById(R.id.mapView);
		assertEquals(10, map.getLayerManager().get("gps").size());

		list.getAdapter().getView(10, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, map.getLayerManager().get("gps").size());

		tapRow(list, 11);
		assertEquals("21", property(next(results)).getProperty_id());
		ReflectionHelpers.<EntityClickedListener> getField(map, "entityClickedListener").onAvailableChecked("gps", 3);
		Intent detail = next(results);
		assertEquals(PropertyDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("8", property(detail).getProperty_id());
	}

	@Test
	public void noMatchAlertsNoDataFound() throws Exception {
		assertEquals(app().getString(R.string.lblnodatafound), alertAfter(() -> start(SearchResultActivity.class,
				new Intent(app(), SearchResultActivity.class).putExtra("search", search("Rent", "9")))));
	}

	@Test
	public void lastSearchScreenRunsTheSavedSearch() throws Exception {
		Utility.savePreference(app(), "cat", "Rent");
		Utility.savePreference(app(), "country", "Australia");
		Utility.savePreference(app(), "city", "Sydney");
		Utility.savePreference(app(), "bedrooms", "2");
		MainActivity main = openScreen(SearchResult.class, 3);
		ListView list = (ListView) main.findViewById(R.id.list_searchproperty);
		assertEquals(Arrays.asList("2", "3", "6"), ids(list));
		assertEquals(3, ((BingMapsView) main.findViewById(R.id.mapView)).getLayerManager().get("gps").size());
		tapRow(list, 2);
		assertEquals("6", property(next(main)).getProperty_id());
	}

	/** The search bundle the Search form sends, for one category type and number of bedrooms. */
	private static Bundle search(String cat, String bedrooms) {
		Bundle bundle = new Bundle();
		for (String key : new String[] { "pricerange", "propertytype", "parking", "bathroom", "landsize", "sort",
				"furnished", "petsallow", "smokepermit" }) {
			bundle.putString(key, "");
		}
		bundle.putString("suburbs", "false");
		bundle.putString("cat", cat);
		bundle.putString("bedrooms", bedrooms);
		return bundle;
	}
}
