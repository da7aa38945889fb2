/*
 * Stand-in for the map SDK, a map renderer that cannot be had here: a
 * pin at a coordinate, with its options and title.
 */
package org.bingmaps.sdk;

public class Pushpin {
	public String Title;
	final Coordinate location;
	final PushpinOptions options;

	public Pushpin(Coordinate location, PushpinOptions options) {
		this.location = location;
		this.options = options;
	}
}
