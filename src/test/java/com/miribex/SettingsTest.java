package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.miribex.ui.SettingFragment;
import com.miribex.utils.Utility;

import org.bingmaps.sdk.BingMapsView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

public class SettingsTest extends AppTest {

	@Test
	public void settingsChangeViewTypeZoomSoundAndNotificationsWhichSetOrCancelTheAlarm() throws Exception {
		final MainActivity main = openScreen(SettingFragment.class, 6);
		assertEquals("Map view type\nAuto", text(main, R.id.txt_viewtype));
		assertEquals("Default zoom\n1", text(main, R.id.txt_zoom));
		main.findViewById(R.id.layout_maptype).performClick();
		pickFromLatestPopup("Aerial");
		main.findViewById(R.id.layout_zoom).performClick();
		pickFromLatestPopup("15");
		assertEquals("Map view type\nAerial", text(main, R.id.txt_viewtype));
		assertEquals("Default zoom\n15", text(main, R.id.txt_zoom));
		main.findViewById(R.id.chk_notificationsound).performClick();
		assertEquals("false", Utility.getAppSharedPreference(app(), "notification_sound"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		main.findViewById(R.id.chk_notification).performClick();
		assertEquals("false", Utility.getAppSharedPreference(app(), "notification"));
		assertNull(alarms.peekNextScheduledAlarm());
		main.findViewById(R.id.chk_notification).performClick();
		assertEquals("true", Utility.getAppSharedPreference(app(), "notification"));
		assertEquals(60000, alarms.peekNextScheduledAlarm().getIntervalMs());
		assertEquals(ConnectionReceiver.class.getName(),
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		waitFor(() -> main.findViewById(R.id.mapView) != null
				&& ReflectionHelpers.<Integer> getField(main.findViewById(R.id.mapView), "zoom") == 15);
		assertEquals("Aerial", ReflectionHelpers.getField((BingMapsView) main.findViewById(R.id.mapView), "mapStyle"));
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}
}
