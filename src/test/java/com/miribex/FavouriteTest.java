package com.miribex;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.miribex.ui.FavouriteFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

public class FavouriteTest extends AppTest {

	@Test
	public void favouritesListTheDevicesPropertiesAndADeletedRowGoesOnceTheServerConfirms() throws Exception {
		for (int row : new int[] { 0, 3 }) {
			final PropertyDetail detail = start(PropertyDetail.class, tapFeedRow(row));
			alertAfter(() -> detail.findViewById(R.id.img_addtofavourite).performClick());
		}
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavouriteFragment);
		final ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(Arrays.asList("1", "4"), SearchTest.ids(list));

		assertEquals(main.getString(R.string.lbldeletedsuccessfully),
				alertAfter(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.img_delete).performClick()));
		assertEquals(Collections.singletonList("4"), SearchTest.ids(list));
		tapRow(list, 0);
		assertEquals("4", property(next(main)).getProperty_id());
	}
}
