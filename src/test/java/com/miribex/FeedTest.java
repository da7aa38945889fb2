/*
 * Drives the feed, MainActivity's first screen. The first page holds properties 1 to 10, the row
 * after them loads ten more, the third sort choice reloads the list, and a tapped row opens its
 * detail. The locate menu only shows a toast. Without a network the feed shows the internet alert
 * and never sets an adapter on the list, so nothing is fetched.
 */
package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class FeedTest extends AppTest {

	@Test
	public void feedListsPropertiesLoadsTenMoreSortsAndOpensATappedRow() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "10"), ids(list));
		final View row = list.getAdapter().getView(0, null, list);
		assertEquals("$1,850,000", text(row, R.id.txt_pricerange));
		assertEquals("Family home near the beach", text(row, R.id.txt_proprtyname));
		assertEquals("14 Wallis Street", text(row, R.id.txt_address1));
		assertEquals("Sydney,Australia", text(row, R.id.txt_address2));
		assertEquals("4", text(row, R.id.txt_bed));
		waitFor(() -> ((ImageView) row.findViewById(R.id.imgproperty)).getDrawable() instanceof BitmapDrawable);
		// Binding row 6 into the view that showed row 0 must clear the recycled picture, leaving a
		// BitmapDrawable with a null bitmap instead of row 0's image.
		assertNull(((BitmapDrawable) ((ImageView) list.getAdapter().getView(6, row, list).findViewById(R.id.imgproperty)).getDrawable()).getBitmap());

		// Position 10 is the footer after ten rows; clicking it loads the next page, giving 20
		// rows plus the footer, 21 items.
		list.getAdapter().getView(10, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 21);

		shadowOf(main).clickMenuItem(R.id.menu_sort);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// After sort choice 2 the list holds 11 items, ten rows plus the footer, with property 10
		// first; the rebuilt view keeps that order.
		waitFor(() -> list.getAdapter().getCount() == 11);
		tapRow(list, 0);
		assertEquals("10", property(next(main)).getProperty_id());
		assertEquals("10", ids(rebuildView(main, R.id.list)).get(0));

		shadowOf(main).clickMenuItem(R.id.menu_locate);
		assertEquals("Phase 2 functionality under maintainance.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutNetworkTheFeedAsksForNothingAndAlerts() throws Exception {
		// With no active network, ConnectionClass.isNetworkAvailable returns false before anything
		// is requested.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals(main.getString(R.string.lblinternetcheck), latestAlert());
		assertNull(((ListView) main.findViewById(R.id.list)).getAdapter());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
