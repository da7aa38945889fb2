/*
 * Stand-in for the map SDK, a map renderer that cannot be had here: a
 * latitude and longitude.
 */
package org.bingmaps.sdk;

public class Coordinate {
	final double latitude;
	final double longitude;

	public Coordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
