/*
 * Stand-in for the map SDK, a map renderer that cannot be had here: told
 * which pin of which layer was tapped.
 */
package org.bingmaps.sdk;

public interface EntityClickedListener {
	void onAvailableChecked(String layerName, int entityId);
}
