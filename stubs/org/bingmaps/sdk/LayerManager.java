/*
 * Stand-in for the map SDK, a map renderer that cannot be had here: the
 * map's layers by name; adding a layer again keeps one copy.
 */
package org.bingmaps.sdk;

import java.util.LinkedHashMap;

public class LayerManager extends LinkedHashMap<String, EntityLayer> {

	public void addLayer(EntityLayer layer) {
		put(layer.name, layer);
	}
}
