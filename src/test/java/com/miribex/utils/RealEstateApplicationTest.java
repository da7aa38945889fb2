package com.miribex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.miribex.AppTest;

import org.junit.Test;

public class RealEstateApplicationTest extends AppTest {

	@Test
	public void reportsTheBetterOfTheProvidersFixesAsText() {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, -33.8, 151.2, 0));
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, -36.85, 174.76, 60000));
		RealEstateApplication application = (RealEstateApplication) app();
		assertEquals("-36.85", application.User_Latitude(app()));
		assertEquals("174.76", application.User_longitude(app()));
	}

	static Location fix(String provider, double lat, double lng, long time) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(20);
		location.setTime(time);
		return location;
	}
}
