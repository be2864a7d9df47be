package com.veltetix.model;

/**
 * Menu and list row: title, subtitle (also used as the row's key) and icon resource.
 */
public class ItemList {
	private String title;
	private String subtitle;
	private int icon;

	public ItemList(String title, String subtitle, int icon) {
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getIcon() {
		return icon;
	}
}
