/*
 * Stand-in for the map SDK, a map renderer that cannot be had here: a
 * pixel offset.
 */
package org.bingmaps.sdk;

public class Point {
	final int x;
	final int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
