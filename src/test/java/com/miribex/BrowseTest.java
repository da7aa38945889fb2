/*
 * Walks the place drill-down. The country screen lists countries, and tapping one opens
 * CityActivity with that country's cities. Tapping a city opens CityActivity again with its
 * districts, and tapping a district opens Search with the country, city and district names as
 * extras. tapPlace reads the names from the adapter and clicks the built row view, because
 * AreaAdapter puts its click listener on each row.
 */
package com.miribex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.miribex.model.AddressData;
import com.miribex.ui.CountryFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowseTest extends AppTest {

	@Test
	public void countryThenCityThenDistrictOpensSearchForThatPlace() throws Exception {
		// Drawer row 2 is the country screen; index 1 picks New Zealand.
		MainActivity main = openScreen(CountryFragment.class, 2);
		assertEquals(Arrays.asList("Australia", "New Zealand"), tapPlace(main, 1));

		Intent cities = next(main);
		assertEquals(CityActivity.class.getName(), cities.getComponent().getClassName());
		CityActivity cityScreen = start(CityActivity.class, cities);
		assertEquals(Arrays.asList("Auckland", "Wellington"), tapPlace(cityScreen, 0));

		CityActivity districtScreen = start(CityActivity.class, next(cityScreen));
		assertEquals(Arrays.asList("Ponsonby", "Devonport"), tapPlace(districtScreen, 1));

		Intent search = next(districtScreen);
		assertEquals(Search.class.getName(), search.getComponent().getClassName());
		assertEquals("New Zealand", search.getStringExtra("country"));
		assertEquals("Auckland", search.getStringExtra("city"));
		assertEquals("Devonport", search.getStringExtra("district"));
	}

	/** Waits for the listed places, taps one, and gives the names that were listed. */
	private static List<String> tapPlace(Activity screen, int position) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.lst_countrycitydistrict);
		waitForRows(list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((AddressData) list.getAdapter().getItem(i)).name);
		}
		// performClick on the row view fires AreaAdapter's own listener; the list's
		// performItemClick would call only the list's item-click listener and would not reach it.
		list.getAdapter().getView(position, null, list).performClick();
		return names;
	}
}
