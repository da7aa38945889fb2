package com.miribex.model;

/**
 * One row of the left navigation: its title, its icon and its icon when selected.
 */
public class Data {
	private String title1;
	private int image1;
	private int image2;

	public Data(String title1, int image1, int image2) {
		this.title1 = title1;
		this.image1 = image1;
		this.image2 = image2;
	}

	public String getTitle1() {
		return title1;
	}

	public int getImage1() {
		return image1;
	}

	public int getImage2() {
		return image2;
	}
}
