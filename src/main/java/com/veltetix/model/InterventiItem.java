/*
 * Holds one entry with an icon, a date string, an id, a text and an intervento string, which its
 * getter normalises.
 */
package com.veltetix.model;

public class InterventiItem {
	
	public InterventiItem(int icona , String data , String id , String testo, String intervento)
	{
		this.Icona = icona;
		this.Data = data;
		this.Id = id;
		this.Testo = testo;
		this.intervento = intervento;
	}
	/**
	 * Turns null into "" and adds a "--" prefix when the value is non-empty and has no "--"
	 * anywhere, storing the result back. For example "ABC" becomes "--ABC", while "A--B" and ""
	 * stay unchanged, so repeated calls never add a second prefix.
	 */
	public String getIntervento() {
		
		if (intervento==null)
			intervento = "";
		if (!intervento.isEmpty() && !intervento.contains("--"))
			intervento = "--" + intervento;
		return intervento;
	}
	public void setIntervento(String intervento) {
		this.intervento = intervento;
	}
	private int Icona;
	private String Data;
	private String Id;
	private String Testo;
	private String intervento;
	public int getIcona() {
		return Icona;
	}
	public void setIcona(int icona) {
		Icona = icona;
	}
	public String getData() {
		return Data;
	}
	public void setData(String data) {
		Data = data;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getTesto() {
		return Testo;
	}
	public void setTesto(String testo) {
		Testo = testo;
	}
	
	
}
