/*
 * Stand-in for the map SDK, a map renderer that cannot be had here: a
 * named layer holding its pins in order; pin N is the one a tap reports as entity N.
 */
package org.bingmaps.sdk;

import java.util.ArrayList;

public class EntityLayer extends ArrayList<Pushpin> {
	final String name;

	public EntityLayer(String name) {
		this.name = name;
	}
}
