/*
 * Sends one GPS fix and one ConnectionReceiver broadcast and waits for the five notifications. It
 * then opens the notification screen from drawer row 5 and expects the same five property ids. A
 * tapped row opens its property, and a rebuilt view keeps the list. When nothing has been
 * notified, the screen shows the no-data alert.
 */
package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.miribex.ui.NotificationList;

import org.junit.Test;

import java.util.Arrays;

public class NotificationListTest extends AppTest {

	@Test
	public void notificationScreenListsThePropertiesNotifiedToThisDevice() throws Exception {
		locate(-36.85, 174.76);
		new ConnectionReceiver().onReceive(app(), new Intent(app(), ConnectionReceiver.class));
		waitFor(() -> shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size() == 5);
		MainActivity main = openScreen(NotificationList.class, 5);
		ListView list = (ListView) main.findViewById(R.id.list);
		assertEquals(Arrays.asList("12", "13", "14", "15", "21"), ids(list));
		tapRow(list, 1);
		assertEquals("13", property(next(main)).getProperty_id());
		assertEquals(Arrays.asList("12", "13", "14", "15", "21"), ids(rebuildView(main, R.id.list)));
	}

	@Test
	public void noNotificationsAlertsNoDataFound() throws Exception {
		// openScreen runs inside alertAfter so that an alert raised while the screen loads is
		// caught.
		assertEquals(app().getString(R.string.lblnodatafound), alertAfter(() -> openScreen(NotificationList.class, 5)));
	}
}
