/*
 * Stand-in for the map SDK, a map renderer that cannot be had here: the view draws no map; it
 * keeps the centre, zoom, style and pin layers it is given, reports a loaded map as soon as
 * loadMap is called, and keeps the entity-clicked listener so a tap on pin N can be delivered.
 */
package org.bingmaps.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class BingMapsView extends View {
	private final LayerManager layerManager = new LayerManager();
	private MapLoadedListener mapLoadedListener;
	private EntityClickedListener entityClickedListener;
	private Coordinate center;
	private int zoom;
	private String mapStyle;

	public BingMapsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xB3, 0xD4, 0xE8));
	}

	public void loadMap(String key, Coordinate center, int zoom, String culture) {
		this.center = center;
		this.zoom = zoom;
		if (mapLoadedListener != null) {
			mapLoadedListener.onAvailableChecked();
		}
	}

	public void zoomIn() {
		zoom++;
	}

	public void zoomOut() {
		zoom--;
	}

	public void setMapStyle(String mapStyle) {
		this.mapStyle = mapStyle;
	}

	public LayerManager getLayerManager() {
		return layerManager;
	}

	public void setMapLoadedListener(MapLoadedListener mapLoadedListener) {
		this.mapLoadedListener = mapLoadedListener;
	}

	public void setEntityClickedListener(EntityClickedListener entityClickedListener) {
		this.entityClickedListener = entityClickedListener;
	}
}
