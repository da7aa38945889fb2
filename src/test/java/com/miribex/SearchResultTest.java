package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
		final View row = list.getAdapter().getView(0, null, list);
		waitFor(() -> ((ImageView) row.findViewById(R.id.imgproperty)).getDrawable() instanceof BitmapDrawable);
		assertNull(((BitmapDrawable) ((ImageView) list.getAdapter().getView(2, row, list).findViewById(R.id.imgproperty)).getDrawable()).getBitmap());
		BingMapsView map = (BingMapsView) results.findViewById(R.id.mapView);
		assertEquals(9, map.getLayerManager().get("gps").size());

		list.getAdapter().getView(10, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(11, map.getLayerManager().get("gps").size());

		tapRow(list, 11);
		assertEquals("21", property(next(results)).getProperty_id());
		ReflectionHelpers.<EntityClickedListener> getField(map, "entityClickedListener").onAvailableChecked("gps", 3);
		Intent detail = next(results);
		assertEquals(PropertyDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("10", property(detail).getProperty_id());
	}

	@Test
	public void noMatchAlertsNoDataFound() throws Exception {
		assertEquals(app().getString(R.string.lblnodatafound), alertAfter(() -> start(SearchResultActivity.class,
				new Intent(app(), SearchResultActivity.class).putExtra("search", search("Rent", "9")))));
	}

	@Test
	public void lastSearchScreenRunsTheSavedSearch() throws Exception {
		Utility.savePreference(app(), "cat", "Buy");
		Utility.savePreference(app(), "country", "Australia");
		Utility.savePreference(app(), "city", "Sydney");
		Utility.savePreference(app(), "sort", "1");
		MainActivity main = openScreen(SearchResult.class, 3);
		ListView list = (ListView) main.findViewById(R.id.list_searchproperty);
		assertEquals(Arrays.asList("19", "7", "5", "1"), ids(list));
		BingMapsView map = (BingMapsView) main.findViewById(R.id.mapView);
		assertEquals(3, map.getLayerManager().get("gps").size());
		tapRow(list, 1);
		assertEquals("7", property(next(main)).getProperty_id());
		ReflectionHelpers.<EntityClickedListener> getField(map, "entityClickedListener").onAvailableChecked("gps", 1);
		assertEquals("5", property(next(main)).getProperty_id());
		assertEquals(Arrays.asList("19", "7", "5", "1"), ids(rebuildView(main, R.id.list_searchproperty)));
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
