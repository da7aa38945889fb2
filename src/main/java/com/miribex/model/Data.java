package com.miribex.model;

/**
 * One row of the left navigation: its title, its icon and its icon when selected.
 */
public class Data {
	private String title;
	private int icon;
	private int selectedIcon;

	public Data(String title, int icon, int selectedIcon) {
		this.title = title;
		this.icon = icon;
		this.selectedIcon = selectedIcon;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public int getSelectedIcon() {
		return selectedIcon;
	}
}
