package com.miribex;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miribex.ui.MapViewer;

import org.bingmaps.sdk.BingMapsView;
import org.bingmaps.sdk.EntityClickedListener;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MapViewerTest extends AppTest {

	@Test
	public void mapPinsEveryPropertyThenTheCountryOfAGeocodedAddress() throws Exception {
		MainActivity main = openScreen(MapViewer.class, 1);
		final BingMapsView map = (BingMapsView) main.findViewById(R.id.mapView);
		waitFor(() -> map.getLayerManager().get("gps") != null && map.getLayerManager().get("gps").size() == 21);

		EditText address = (EditText) main.findViewById(R.id.edt_search);
		address.setText("devonport");
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final ListView areas = (ListView) main.findViewById(R.id.list_area);
		waitFor(() -> areas.getVisibility() == View.VISIBLE);
		View area = areas.getAdapter().getView(0, null, areas);
		assertEquals("New Zealand", ((TextView) area).getText().toString());
		area.performClick();
		assertEquals(View.GONE, areas.getVisibility());
		waitFor(() -> map.getLayerManager().get("gps").size() == 8);
		assertEquals("Villa with harbour views", map.getLayerManager().get("gps").get(0).Title);

		ReflectionHelpers.<EntityClickedListener> getField(map, "entityClickedListener").onAvailableChecked("gps", 7);
		assertEquals("21", property(next(main)).getProperty_id());

		address.setText("");
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(main.getString(R.string.lblenteraddress), address.getError().toString());
	}
}
