/*
 * A named place with latitude and longitude as strings, all defaulting empty.
 */
package com.miribex.model;

public class AddressData {
	public String name = "";
	public String lat = "";
	public String lng = "";
}
