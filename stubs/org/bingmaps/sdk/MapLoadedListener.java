/*
 * Stand-in for the map SDK, a map renderer that cannot be had here: told
 * when the map has loaded.
 */
package org.bingmaps.sdk;

public interface MapLoadedListener {
	void onAvailableChecked();
}
