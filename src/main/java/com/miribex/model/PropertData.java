/*
 * Holds one property listing as strings, string arrays and a StringBuffer description, all set by
 * one positional constructor and read back through getters. The getters return the stored arrays
 * and buffer themselves, so a caller that changes them changes this object. It is Serializable so
 * a whole listing can be written out, and Cloneable with a shallow copy.
 */
package com.miribex.model;

import java.io.Serializable;

public class PropertData implements Cloneable, Serializable {

	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -434117920093752365L;

	/**
	 * The constructor assigns every field below, so these empty-string defaults are replaced by
	 * whatever is passed, null included.
	 */
	private String property_id = "";
	private String property_title = "";
	private String property_address = "";
	private String property_price_range = "";
	private String email = "";
	private String property_agent_telphoneno = "";
	private String property_lat = "";
	private String property_lng = "";
	private String property_category_name = "";
	private String property_category_icon = "";
	private String property_category_type = "";
	private String property_bedrooms = "";
	private String property_bathrooms = "";
	private String property_parking = "";
	private String website = "";
	private String country = "";
	private String city = "";
	private String surrounding_suburbs = "";
	private String furnished_only = "";
	private String pets_allowed = "";
	private String land_size = "";
	private String auction_status = "";
	
	/**
	 * Package-private, unlike the other fields, so same-package code can assign them without the
	 * constructor.
	 */
	String[] auction_fromtime;
	String[] auction_totime;

	public String[] getAuction_fromtime() {
		return auction_fromtime;
	}

	public String[] getAuction_totime() {
		return auction_totime;
	}

	/**
	 * A mutable StringBuffer rather than a String; the getter hands out this same buffer, so
	 * appends made through it show in every holder of this listing.
	 */
	private StringBuffer property_description;
	private String[] auction_dates;
	/**
	 * Property photo file names; the list adapters show only element 0 and treat null or empty as
	 * no photo.
	 */
	private String[] imagesarray;

	/**
	 * Arguments are positional and nearly all String, so order matters: the description, a
	 * StringBuffer, comes second, and the title comes last, after the four arrays.
	 */
	public PropertData(String property_id,
			StringBuffer property_description, String property_address,
			String property_price_range, String email,
			String property_agent_telphoneno, String property_lat,
			String property_lng, String property_category_name,
			String property_category_icon, String property_category_type,
			String property_bedrooms, String property_bathrooms,
			String property_parking, String website, String country,
			String city, String surrounding_suburbs, String furnished_only,
			String pets_allowed, String land_size, String auction_status,
			String[] auction_dates, String[] auction_fromtime, String[] auction_totime,
			String[] imagesarray, String property_title) {

		this.property_id = property_id;
		this.property_description = property_description;
		this.property_address = property_address;
		this.property_price_range = property_price_range;
		this.email = email;
		this.property_agent_telphoneno = property_agent_telphoneno;

		this.property_lat = property_lat;
		this.property_lng = property_lng;
		this.property_category_name = property_category_name;
		this.property_category_icon = property_category_icon;
		this.property_category_type = property_category_type;
		this.property_bedrooms = property_bedrooms;
		this.property_bathrooms = property_bathrooms;
		this.property_parking = property_parking;
		this.website = website;
		this.country = country;
		this.city = city;
		this.surrounding_suburbs = surrounding_suburbs;
		this.furnished_only = furnished_only;
		this.pets_allowed = pets_allowed;
		this.land_size = land_size;
		this.auction_status = auction_status;
		this.auction_dates = auction_dates;
		this.imagesarray = imagesarray;
		this.property_title = property_title;
		
		this.auction_fromtime = auction_fromtime;
		this.auction_totime = auction_totime;
	}

	public String getProperty_id() {
		return property_id;
	}
	
	
	
	
	public String getproperty_title() {
		return property_title;
	}

	public StringBuffer getProperty_description() {
		return property_description;
	}

	public String getProperty_address() {
		return property_address;
	}

	public String getProperty_price_range() {
		return property_price_range;
	}

	public String getEmail() {
		return email;
	}

	public String getProperty_agent_telphoneno() {
		return property_agent_telphoneno;
	}

	public String getProperty_lat() {
		return property_lat;
	}

	public String getProperty_lng() {
		return property_lng;
	}

	public String getProperty_category_name() {
		return property_category_name;
	}

	public String getProperty_category_icon() {
		return property_category_icon;
	}

	public String getProperty_category_type() {
		return property_category_type;
	}

	public String getProperty_bedrooms() {
		return property_bedrooms;
	}

	public String getProperty_bathrooms() {
		return property_bathrooms;
	}

	public String getProperty_parking() {
		return property_parking;
	}

	public String getWebsite() {
		return website;
	}

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public String getSurrounding_suburbs() {
		return surrounding_suburbs;
	}

	public String getFurnished_only() {
		return furnished_only;
	}

	public String getPets_allowed() {
		return pets_allowed;
	}

	public String getLand_size() {
		return land_size;
	}

	public String getAuction_status() {
		return auction_status;
	}

	public String[] getAuction_dates() {
		return auction_dates;
	}

	public String[] getImagesarray() {
		return imagesarray;
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares the arrays and description buffer
	 * with the original; as the class implements Cloneable, the declared exception is not thrown
	 * here.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
