package com.miribex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.miribex.model.PropertData;
import com.miribex.utils.Utility;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in of stubs/backend, with the app's
 * static state reset and its start done before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		BackendServer.start(18080);
	}

	@Before
	public void resetAppState() {
		ReflectionHelpers.setStaticField(Utility.class, "prefs", null);
		GCMIntentService.pushnotificationcount = 0;
		ConnectionReceiver.propertyNotification.clear();
		// each test begins where the app's start leaves it: with SplashScreen's default settings
		Robolectric.buildActivity(SplashScreen.class).create().get().onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, as server replies and delayed work arrive. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper for a while, as replies arrive. */
	protected static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The next activity the given one starts, once it has. */
	protected static Intent next(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static PropertData property(Intent intent) {
		return (PropertData) intent.getSerializableExtra("property");
	}

	/** Waits for a list to show rows from the server, footer aside. */
	protected static void waitForRows(final ListView list) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount());
	}

	protected static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	protected static void pickFromLatestPopup(String title) {
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	/** Runs the action and waits for the alert it shows, giving its message. */
	protected static String alertAfter(Callable<?> action) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		action.call();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return latestAlert();
	}

	/** Starts the main screen and picks the drawer row of the given screen, once it shows. */
	protected static MainActivity openScreen(final Class<?> screen, int row) throws Exception {
		final MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, row, row);
		waitFor(() -> screen.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
		return main;
	}

	/** Takes the shown screen's view down and has the same screen build it again, giving its list. */
	protected static ListView rebuildView(MainActivity main, int list) {
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment screen = fragments.findFragmentById(R.id.content_frame);
		fragments.beginTransaction().detach(screen).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(screen).commit();
		fragments.executePendingTransactions();
		return (ListView) main.findViewById(list);
	}

	/** Waits for the rows from the server and gives their property ids. */
	protected static List<String> ids(ListView list) throws Exception {
		waitForRows(list);
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			ids.add(((PropertData) list.getAdapter().getItem(i)).getProperty_id());
		}
		return ids;
	}

	/** Opens the feed and taps a row, giving the intent that opens that property's detail. */
	protected static Intent tapFeedRow(int position) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.list);
		waitForRows(list);
		tapRow(list, position);
		return next(main);
	}

	/** Gives the device a location fix from its GPS. */
	protected static void locate(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	protected static String latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
