/*
 * Adds feed rows 0 and 3, which are properties 1 and 4, as favourites. It then opens the
 * favourites screen from drawer row 4 and expects exactly those two. Deleting the first row shows
 * the success alert and leaves only 4. A tap on that row opens property 4, and a rebuilt view
 * still lists it.
 */
package com.miribex;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.miribex.ui.FavouriteFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class FavouriteTest extends AppTest {

	@Test
	public void favouritesListTheDevicesPropertiesAndADeletedRowGoesOnceTheServerConfirms() throws Exception {
		for (int row : new int[] { 0, 3 }) {
			final PropertyDetail detail = start(PropertyDetail.class, tapFeedRow(row));
			// alertAfter waits for the favourite alert, so each add has had its reply before the
			// next property is opened.
			alertAfter(() -> detail.findViewById(R.id.img_addtofavourite).performClick());
		}
		MainActivity main = openScreen(FavouriteFragment.class, 4);
		final ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(Arrays.asList("1", "4"), ids(list));

		assertEquals(main.getString(R.string.lbldeletedsuccessfully),
				alertAfter(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete).performClick()));
		assertEquals(Collections.singletonList("4"), ids(list));
		tapRow(list, 0);
		assertEquals("4", property(next(main)).getProperty_id());
		assertEquals(Collections.singletonList("4"), ids(rebuildView(main, R.id.list)));
	}
}
