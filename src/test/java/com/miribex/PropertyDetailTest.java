/*
 * Opens PropertyDetail from feed rows and checks what it shows and what its buttons do. For
 * property 1 it checks the text fields, the HTML description in a WebView, the auction table, two
 * pictures and one map pin. Contact asks first and then dials, and share sends the property link
 * through a chooser. The pictures survive recreation. Other tests cover contact dialing at once, a
 * favourite added and then reported present, and a street view with one pin at zoom 19.
 */
package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.bingmaps.sdk.BingMapsView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class PropertyDetailTest extends AppTest {

	@Test
	public void showsThePropertyAuctionsPicturesAndPinOffersCallOrEmailAndShares() throws Exception {
		// The controller is kept so the same activity can be recreated at the end of the test.
		ActivityController<PropertyDetail> shown = Robolectric.buildActivity(PropertyDetail.class, tapFeedRow(0)).setup();
		PropertyDetail detail = shown.get();
		assertEquals("$1,850,000", text(detail, R.id.txt_price));
		assertEquals("Family home near the beach", text(detail, R.id.txt_propertname));
		assertEquals("14 Wallis Street", text(detail, R.id.txt_address1));
		assertEquals("Sydney,Australia", text(detail, R.id.txt_address2));
		assertEquals("4 2 2", text(detail, R.id.txt_bed) + " " + text(detail, R.id.txt_bath) + " " + text(detail, R.id.txt_carpark));
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.txt_description)).getLastLoadDataWithBaseURL().data.startsWith("<p>Four bedroom"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_actions).getVisibility());
		TableLayout auctions = (TableLayout) detail.findViewById(R.id.auction_tablelayout);
		// The auction row at index 1 has its date in the second cell.
		assertEquals(2, auctions.getChildCount());
		assertEquals("2027-01-23", ((TextView) ((TableRow) auctions.getChildAt(1)).getChildAt(1)).getText().toString());
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.pgr_propertyimage)).getAdapter().getCount());
		BingMapsView map = (BingMapsView) detail.findViewById(R.id.mapView);
		assertEquals("Family home near the beach", map.getLayerManager().get("gps").get(0).Title);

		detail.findViewById(R.id.btnContact).performClick();
		// With an email on file, contact first asks what to do, and the positive button starts the
		// call intent for the agent's number.
		assertEquals(detail.getString(R.string.lblwhatdouwanttodo), latestAlert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("tel:+61 2 9000 0101", next(detail).getData().toString());

		detail.findViewById(R.id.img_share).performClick();
		// Share starts a chooser, and the share intent itself travels inside it as EXTRA_INTENT.
		Intent shared = next(detail).getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the backend address on port 18080, followed by the property path and
		// id 1.
		assertEquals("http://127.0.0.1:18080/property/1", shared.getStringExtra(Intent.EXTRA_TEXT));

		// recreate rebuilds the activity as a configuration change would; the pager must still
		// hold both pictures afterwards.
		shown.recreate();
		assertEquals(2, ((ViewPager) shown.get().findViewById(R.id.pgr_propertyimage)).getAdapter().getCount());
	}

	@Test
	public void contactDialsAtOnceWhenTheAgentHasNoEmail() throws Exception {
		// Feed row 2 is property 3, whose agent has no email, so contact skips the dialog and
		// sends ACTION_DIAL straight away.
		PropertyDetail detail = start(PropertyDetail.class, tapFeedRow(2));
		detail.findViewById(R.id.btnContact).performClick();
		Intent dial = next(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+61 2 9000 0202", dial.getData().toString());
	}

	@Test
	public void favouriteIsAddedThenReportedAlreadyInTheList() throws Exception {
		// Feed row 1 is property 2. The first click reports it added, and a second click on the
		// same button reports it already in the list.
		final PropertyDetail detail = start(PropertyDetail.class, tapFeedRow(1));
		assertEquals(detail.getString(R.string.lblpropertyaddedsuccessfully),
				alertAfter(() -> detail.findViewById(R.id.img_addtofavourite).performClick()));
		assertEquals(detail.getString(R.string.lblpropertyalreadyinfavouritelist),
				alertAfter(() -> detail.findViewById(R.id.img_addtofavourite).performClick()));
	}

	@Test
	public void streetViewShowsThePlaceAsOnePinAtZoom19() throws Exception {
		// Feed row 3 is property 4. Its street view shows one pin with that property's title at
		// zoom 19 and hides the search bar.
		PropertyDetail detail = start(PropertyDetail.class, tapFeedRow(3));
		detail.findViewById(R.id.img_streetview).performClick();
		ActivityStreetView street = start(ActivityStreetView.class, next(detail));
		BingMapsView map = (BingMapsView) street.findViewById(R.id.mapView);
		assertEquals(19, (int) ReflectionHelpers.<Integer> getField(map, "zoom"));
		assertEquals(1, map.getLayerManager().get("gps").size());
		assertEquals("Compact city studio", map.getLayerManager().get("gps").get(0).Title);
		assertEquals(View.GONE, street.findViewById(R.id.layoutsearch).getVisibility());
	}

	private static String text(PropertyDetail detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
