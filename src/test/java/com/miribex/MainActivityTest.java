/*
 * Checks the drawer: it has seven rows, the feed shows first, and a tapped row opens its screen
 * under that row's title. Only the selected row is highlighted. The notification row alone shows
 * the push count as a badge.
 */
package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miribex.ui.FeedList;
import com.miribex.ui.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

	@Test
	public void drawerRowOpensItsScreenHighlightedAndNotificationRowShowsTheCount() throws Exception {
		// Set before the activity is built, so the adapter already has the count when it binds the
		// notification row.
		GCMIntentService.pushnotificationcount = 3;
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		assertEquals(7, drawer.getCount());
		assertTrue(screen(main) instanceof FeedList);

		drawer.performItemClick(null, 6, 6);
		waitFor(() -> screen(main) instanceof SettingFragment);
		assertEquals("Setting", main.getTitle());
		// Rows are bound afresh from the static adapter so they show the current selection. The
		// selected Setting row has a green background and white text, and the feed row has no
		// background.
		View setting = MainActivity.adapter.getView(6, null, drawer);
		assertEquals(main.getResources().getColor(R.color.main_color_green), ((ColorDrawable) setting.getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) setting.findViewById(R.id.lla)).getCurrentTextColor());
		assertEquals(null, MainActivity.adapter.getView(0, null, drawer).getBackground());

		View notification = MainActivity.adapter.getView(5, null, drawer);
		TextView badge = (TextView) notification.findViewById(R.id.txt_notification);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		assertEquals(View.GONE, setting.findViewById(R.id.txt_notification).getVisibility());
	}

	private static Object screen(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
