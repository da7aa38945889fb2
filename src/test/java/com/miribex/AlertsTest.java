/*
 * Checks background property alerts end to end. The boot broadcast schedules a one-minute
 * repeating alarm only when the "notification" preference is "true". Each alarm broadcast fetches
 * properties near the last GPS fix and posts one notification for each property not yet notified.
 * The second test checks that a non-success reply clears both the remembered ids and the push
 * count.
 */
package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.miribex.utils.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

public class AlertsTest extends AppTest {

	@Test
	public void bootSetsTheAlarmWhoseBroadcastNotifiesEachNearbyPropertyOnce() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		final ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
		Utility.savePreference(app(), "notification", "false");
		boot();
		assertNull(alarms.peekNextScheduledAlarm());
		Utility.savePreference(app(), "notification", "true");
		boot();
		assertEquals(60000, alarms.peekNextScheduledAlarm().getIntervalMs());

		// Five properties lie near this fix; the first notification carries the app name and a
		// property title, and the last intent it opens holds property 12.
		locate(-36.85, 174.76);
		alarms.peekNextScheduledAlarm().operation.send();
		waitFor(() -> notifications.size() == 5);
		Notification first = notifications.getNotification(1);
		assertEquals(app().getString(R.string.app_name), shadowOf(first).getContentTitle());
		assertEquals("Villa with harbour views", shadowOf(first).getContentText());
		Intent[] opened = shadowOf(first.contentIntent).getSavedIntents();
		assertEquals("12", property(opened[opened.length - 1]).getProperty_id());

		// The second place adds seven more notifications, taking the total from 5 to 12. Going
		// back to the first place adds none because those ids are remembered; idleFor gives the
		// replies time to arrive before the count is checked.
		locate(-33.89, 151.25);
		alarms.peekNextScheduledAlarm().operation.send();
		waitFor(() -> notifications.size() == 12);
		locate(-36.85, 174.76);
		alarms.peekNextScheduledAlarm().operation.send();
		idleFor(1500);
		assertEquals(12, notifications.size());
	}

	@Test
	public void aReplyOtherThanSuccessForgetsTheNotifiedIds() throws Exception {
		// Seeds one remembered id and a count of 3, then sends a broadcast at 0,0 whose reply is
		// not success; the test waits for the map to empty.
		ConnectionReceiver.propertyNotification.put("12", "");
		GCMIntentService.pushnotificationcount = 3;
		locate(0, 0);
		new ConnectionReceiver().onReceive(app(), new Intent(app(), ConnectionReceiver.class));
		waitFor(() -> ConnectionReceiver.propertyNotification.isEmpty());
		assertEquals(0, GCMIntentService.pushnotificationcount);
		assertTrue(ConnectionReceiver.propertyNotification.isEmpty());
	}

	private static void boot() throws Exception {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleFor(0);
	}
}
