package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.miribex.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class PushTest extends AppTest {
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	@Test
	public void eachPushedPropertyListNotifiesAndOpensItsFirstProperty() throws Exception {
		push(new Intent(RECEIVE).putExtra("message", propertyList()));
		push(new Intent(RECEIVE).putExtra("message", propertyList("&sort=1")));
		final ShadowNotificationManager notifications = notifications();
		waitFor(() -> notifications.size() == 2);
		Notification notification = notifications.getNotification(1);
		assertEquals(app().getString(R.string.lblnewproperty), shadowOf(notification).getContentText());
		assertNotNull(notification.sound);
		Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(PropertyDetail.class.getName(), opened[opened.length - 1].getComponent().getClassName());
		assertEquals("1", property(opened[opened.length - 1]).getProperty_id());
		opened = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntents();
		assertEquals("11", property(opened[opened.length - 1]).getProperty_id());
	}

	@Test
	public void soundOffIsSilentNotificationsOffPostNothingAndRegistrationStoresThePushId() throws Exception {
		Utility.savePreference(app(), "notification_sound", "false");
		push(new Intent(RECEIVE).putExtra("message", propertyList()));
		final ShadowNotificationManager notifications = notifications();
		waitFor(() -> notifications.size() == 1);
		assertNull(notifications.getNotification(1).sound);

		Utility.savePreference(app(), "notification", "false");
		push(new Intent(RECEIVE).putExtra("message", propertyList()));
		push(new Intent(REGISTRATION).putExtra("error", "INVALID_SENDER"));
		push(new Intent(REGISTRATION).putExtra("registration_id", "device-42"));
		waitFor(() -> Utility.getAppSharedPreference(app(), "push_id").equals("device-42"));
		assertEquals(1, notifications.size());
		assertTrue(ShadowLog.getLogsForTag("Push Notification Demo GCMIntentService").stream()
				.anyMatch(log -> log.msg.equals("Error Invalid Sender")));
	}

	private ServiceController<GCMIntentService> service;
	private int startId;

	/** Hands the intent to the push service, which handles its intents one after the other. */
	private void push(Intent intent) {
		if (service == null) {
			service = Robolectric.buildService(GCMIntentService.class).create();
		}
		service.withIntent(intent).startCommand(0, ++startId);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** A property list as the service gives it, as push messages carry it, for a page of two and any further parameters. */
	private static String propertyList(String... parameters) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				app().getString(R.string.WS_HOST) + app().getString(R.string.WS_GETFEEDDETAILS)).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(("pagesize=2" + String.join("", parameters)).getBytes());
		return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}
}
