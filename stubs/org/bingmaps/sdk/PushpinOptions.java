/*
 * Stand-in for the map SDK, a map renderer that cannot be had here: a
 * pin's icon address, size and anchor.
 */
package org.bingmaps.sdk;

public class PushpinOptions {
	public String Icon;
	public int Width;
	public int Height;
	public Point Anchor;
}
