/*
 * Drives the map screen, opened from drawer row 1. It waits until the "gps" layer holds 20 pins,
 * then taps pin 7, which opens property 9. An address search shows a list of matching places.
 * Tapping the country hides that list and redraws the layer with that country's eight properties,
 * and the same pin index then opens property 21. An empty search sets the enter-address error on
 * the field.
 */
package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miribex.ui.MapViewer;

import org.bingmaps.sdk.BingMapsView;
import org.bingmaps.sdk.EntityClickedListener;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

public class MapViewerTest extends AppTest {

	@Test
	public void mapPinsEveryPropertyThenTheCountryOfAGeocodedAddress() throws Exception {
		MainActivity main = openScreen(MapViewer.class, 1);
		final BingMapsView map = (BingMapsView) main.findViewById(R.id.mapView);
		waitFor(() -> map.getLayerManager().get("gps") != null && map.getLayerManager().get("gps").size() == 20);
		// Calls the map's stored entity listener directly, as a tap on pin 7 of the "gps" layer
		// would.
		ReflectionHelpers.<EntityClickedListener> getField(map, "entityClickedListener").onAvailableChecked("gps", 7);
		assertEquals("9", property(next(main)).getProperty_id());

		EditText address = (EditText) main.findViewById(R.id.edt_search);
		typeAndPressKeyboardAction(address, "devonport");
		final ListView areas = (ListView) main.findViewById(R.id.list_area);
		waitFor(() -> areas.getVisibility() == View.VISIBLE);
		View area = areas.getAdapter().getView(0, null, areas);
		assertEquals("New Zealand", ((TextView) area).getText().toString());
		area.performClick();
		assertEquals(View.GONE, areas.getVisibility());
		waitFor(() -> map.getLayerManager().get("gps").size() == 8);
		assertEquals("Villa with harbour views", map.getLayerManager().get("gps").get(0).Title);

		// After the redraw, index 7 points to property 21, so the listener follows the layer's
		// current contents.
		ReflectionHelpers.<EntityClickedListener> getField(map, "entityClickedListener").onAvailableChecked("gps", 7);
		assertEquals("21", property(next(main)).getProperty_id());

		typeAndPressKeyboardAction(address, "");
		assertEquals(main.getString(R.string.lblenteraddress), address.getError().toString());
	}

	/** Focuses the field in a focused window, types the text and sends the action the field asks of the soft keyboard. */
	private static void typeAndPressKeyboardAction(EditText field, String text) {
		// The window is given focus first so that requestFocus can take effect on the field.
		ShadowViewRootImpl root = Shadow.extract(field.getViewRootImpl());
		root.callWindowFocusChanged(true);
		field.requestFocus();
		field.setText(text);
		EditorInfo info = new EditorInfo();
		// onCreateInputConnection copies the field's imeOptions into info. Masking them gives the
		// action the keyboard's action key would send, so the test follows whatever action the
		// layout sets.
		field.onCreateInputConnection(info);
		field.onEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
