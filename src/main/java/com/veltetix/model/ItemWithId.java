/*
 * Carries one selectable list entry, identified either by a numeric id or by an IdApparecchio
 * string. It also holds a title, subtitle, icon, an extra string, a change flag and a selection
 * flag.
 */
package com.veltetix.model;

public class ItemWithId {
	private long id;
	private String title;
	private String subtitle;

	private int icon;
	private String IdApparecchio;
	private String Extra;
	private String Code;

	private boolean IsChange;
	private boolean isSelected;
	
	
	/**
	 * Each constructor sets only its own arguments, and the rest keep Java defaults: 0 for id and
	 * icon, null for strings, false for the flags.
	 */
	public ItemWithId(long id, String title, String subtitle, int icon) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
	}

	public ItemWithId(String idApparecchio, String title, String subtitle, int icon, String extra, boolean isChange, boolean sel) {
		this.IdApparecchio = idApparecchio;
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
		this.Extra = extra;
		this.IsChange = isChange;
		this.isSelected = sel;
	}
	
	public ItemWithId(long id, String title) {
		this.id = id;
		this.title = title;
	}
	
	public ItemWithId(String title, String extra) {

		this.title = title;
		this.Extra = extra;
	}
	
	public ItemWithId(String idApparecchio, String title, String subtitle, int icon, String extra, boolean isChange) {
		this.IdApparecchio = idApparecchio;
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
		this.Extra = extra;
		this.IsChange = isChange;
	}


	public ItemWithId(long id, String title, String subtitle, int icon, String extra) {
		this.id = id;
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
		this.Extra = extra;
	}


	public ItemWithId(long id, String title, int icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}
	

	public String getExtra() {
		return Extra;
	}

	public long getId() {
		return id;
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
	
	public boolean getIsChange() {
		return IsChange;
	}
	

	public String getIdApparecchio() {
		return IdApparecchio;
	}

	/**
	 * Joins title and subtitle with a newline. A null subtitle prints as the text null, so
	 * ItemWithId(1, "X") gives X, a newline, then null.
	 */
	@Override
	public String toString() {
		return this.title + "\n" + this.subtitle;
	}

	public boolean getIsSelected() {
		return isSelected;
	}
	
	/**
	 * The only field that can change after construction.
	 */
	public void setIsSelected(boolean sel) {
		isSelected = sel;
	}
	
}
