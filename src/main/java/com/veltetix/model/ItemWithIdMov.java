/*
 * Immutable holder for one list entry: an id, a date string, a LocName string, an amount kept as
 * text (Importo), and an icon resource id. It exposes only getters.
 */
package com.veltetix.model;

public class ItemWithIdMov {
	private String ID;
	private String Data;
	private int Icon;
	private String LocName;
	private String Importo;
	
	public ItemWithIdMov(String id,String data,String locName,String importo, int iconId)
	{
		this.ID = id;
		this.Data = data;
		this.LocName = locName;
		this.Importo = importo;
		this.Icon = iconId;
	}

	public String getID() {
		return ID;
	}

	public String getData() {
		return Data;
	}

	public String getLocName() {
		return LocName;
	}

	public String getImporto() {
		return Importo;
	}

	public int getIcon() {
		return Icon;
	}
	
	
}
