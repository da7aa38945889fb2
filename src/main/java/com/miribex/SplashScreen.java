/*
 * Splash screen that fills in default preferences, starts push registration when no push id is
 * stored, records the screen width and, after a three-second wait on a background thread, opens
 * MainActivity. The wait thread hands control back to the UI thread through doFinish. The
 * isRunning flag is cleared by the back key or by the first doFinish. This way MainActivity starts
 * at most once, and never after the user backs out.
 */
package com.miribex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gcm.GCMRegistrar;
import com.miribex.utils.ConnectionClass;
import com.miribex.utils.Installation;
import com.miribex.utils.RealEstateApplication;
import com.miribex.utils.Utility;

public class SplashScreen extends Activity {
	private boolean isRunning;
	/**
	 * Screen width in pixels, read by SearchResultActivity for its adapter; it stays 0 if this
	 * screen has not run in the process.
	 */
	public static int mScreenWidth;

	public static String SenderId = "YOUR_GCM_SENDER_ID";

	/**
	 * Registration id read during GcmCall and saved as push_id.
	 */
	public static String reg_IDDevice = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// tracker
		EasyTracker.getInstance(this);
		setContentView(R.layout.splash);
		setAppPrefs();
		calDeviceWidthHeight();
		this.isRunning = true;
		((RealEstateApplication) getApplicationContext()).getLocation(getApplicationContext());

		((RealEstateApplication) getApplicationContext()).User_Latitude(getApplicationContext());
		((RealEstateApplication) getApplicationContext()).User_longitude(getApplicationContext());

		startSplash();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// tracker
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// tracker
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Set App default Values
	 */
	private void setAppPrefs() {
		// New Device ID
		if (Utility.getAppSharedPreference(getApplicationContext(), "device_id").equalsIgnoreCase(""))
			Utility.savePreference(getApplicationContext(), "device_id", new Installation().id(getApplicationContext()));

		// Defaults are written only when the stored value is empty; zoom must stay an integer
		// string because SearchResultActivity parses it as an int.
		if (Utility.getAppSharedPreference(getApplicationContext(), "zoom").equalsIgnoreCase(""))
			Utility.savePreference(getApplicationContext(), "zoom", "1");

		if (Utility.getAppSharedPreference(getApplicationContext(), "viewtype").equalsIgnoreCase(""))
			Utility.savePreference(getApplicationContext(), "viewtype", "Auto");

		if (Utility.getAppSharedPreference(getApplicationContext(), "notification_sound").equalsIgnoreCase(""))
			Utility.savePreference(getApplicationContext(), "notification_sound", "true");

		if (Utility.getAppSharedPreference(getApplicationContext(), "notification").equalsIgnoreCase(""))
			Utility.savePreference(getApplicationContext(), "notification", "true");

		// An empty push_id triggers registration; if the id read in GcmCall is still empty, it is
		// saved empty and the next launch tries again.
		if (Utility.getAppSharedPreference(getApplicationContext(), "push_id").equalsIgnoreCase("")) {
			GcmCall();
		}
	}

	/**
	 * Perform Gcm Registration Functionality
	 */
	private void GcmCall() {

		// SenderId starts as a non-null literal, so this check fails only if the public field is
		// set to null.
		checkNotNull(SenderId, "SENDER_ID");

		if (ConnectionClass.isNetworkAvailable(getApplicationContext())) {

			GCMRegistrar.checkDevice(getApplicationContext());

			// Make sure the manifest permissions was properly set
			GCMRegistrar.checkManifest(getApplicationContext());
		}

		// The id is read before register is called, so on a first install it may be empty even
		// though registration has just started.
		reg_IDDevice = GCMRegistrar.getRegistrationId(getApplicationContext());

		/*
		 * Register if not already registered
		 */
		if (!GCMRegistrar.isRegistered(this)) {
			GCMRegistrar.register(getApplicationContext(), SenderId);
		} else {
			GCMRegistrar.isRegisteredOnServer(this);
		}
		Utility.savePreference(getApplicationContext(), "push_id", reg_IDDevice);
	}

	private void checkNotNull(Object reference, String name) {
		if (reference == null) {
			throw new NullPointerException("null");
		}
	}

	/**
	 * Delay thread 3 seconds, start the app's Main Activity
	 */
	private void startSplash() {
		// create a thread
		new Thread(new Runnable() {
			public void run() {

				try {
					Thread.sleep(3000);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block posts doFinish to the UI thread even if the sleep is
					// interrupted.
					runOnUiThread(new Runnable() {
						public void run() {
							doFinish();
						}
					});
				}
			}
		}).start();// end of new Thread
	}// end of startSplash()

	/**
	 * Set the splash variable to false and Start the App MainActivity
	 */
	private synchronized void doFinish() {
		// Only the first call with isRunning set starts MainActivity; an earlier back press leaves
		// the flag false, so nothing starts.
		if (this.isRunning) {
			this.isRunning = false;
			Intent i = new Intent(this, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the flag stops the pending doFinish from opening MainActivity after the
			// user has left.
			this.isRunning = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void calDeviceWidthHeight() {
		// getRealSize exists only from API 17 and counts the full display including system bars;
		// on API 11 to 16 it throws NoSuchMethodError and the older getWidth is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Point size = new Point();
			try {
				getWindowManager().getDefaultDisplay().getRealSize(size);
				mScreenWidth = size.x;
			} catch (NoSuchMethodError e) {
				mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
			}
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mScreenWidth = metrics.widthPixels;
		}
	}

}
