package com.miribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;

import com.miribex.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTest {

	@Test
	public void setsDefaultPreferencesThenOpensMainAfterThreeSeconds() throws Exception {
		final SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		SharedPreferences prefs = app().getSharedPreferences(Utility.PREFSNAME, 0);
		assertEquals(36, prefs.getString("device_id", "").length());
		assertEquals("1", prefs.getString("zoom", ""));
		assertEquals("Auto", prefs.getString("viewtype", ""));
		assertEquals("true", prefs.getString("notification", ""));
		assertEquals("true", prefs.getString("notification_sound", ""));
		long start = System.currentTimeMillis();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(true, System.currentTimeMillis() - start >= 2500);
		assertEquals(true, splash.isFinishing());
	}

	@Test
	public void backCancelsTheHandOff() throws Exception {
		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
