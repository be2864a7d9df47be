/*
 * Holds the data for one row of a multi-line list: an icon resource id, a type code, a key, a
 * title, and description/value text pairs for the second, third and fourth lines. DtlListAdapter
 * reads it to fill a row. It shows the third line only when that description is non-empty, and
 * colours the second-line description by whether the type equals "N".
 */
package com.veltetix.model;

public class DoubleListItems {
	private int Icon;
	/**
	 * String fields start as empty strings, so any pair a constructor does not set reads as ""
	 * rather than null. The adapter relies on this when it calls equals on the third-line
	 * description.
	 */
	private String Type = "";
	private String Key = "";
	private String Title = "";
	private String SecondLineDesc = "";
	private String SecondLineValue = "";
	private String ThirdLineDesc = "";
	private String ThirdLineValue = "";
	private String FourthLineDesc = "";
	private String FourthLineValue = "";
	private String Operation="";
	
	public String getFourthLineDesc() {
		return FourthLineDesc;
	}



	public void setFourthLineDesc(String fourthLineDesc) {
		FourthLineDesc = fourthLineDesc;
	}

	public void setFourthLineValue(String fourthLineValue) {
		FourthLineValue = fourthLineValue;
	}

	public String getOperation() {
		return Operation;
	}



	public void setOperation(String operation) {
		Operation = operation;
	}



	/**
	 * Sets the second and third line pairs; the fourth pair and Operation stay empty.
	 */
	public DoubleListItems (int iconId,String type, String key, String title,String secondLineDesc , String secondLineValue , String thirdLineDesc, String thirdLineValue) {
		this.Icon = iconId;
		this.Type = type;
		this.Key = key;
		this.Title = title;
		this.SecondLineDesc = secondLineDesc;
		this.SecondLineValue = secondLineValue;
		this.ThirdLineDesc = thirdLineDesc;
		this.ThirdLineValue = thirdLineValue;
	}
	
	/**
	 * The only constructor that fills the fourth line pair, which DtlListAdapter does not display.
	 */
	public DoubleListItems (int iconId,String type, String key, String title,String secondLineDesc , String secondLineValue , String thirdLineDesc, String thirdLineValue ,String fourthLineDesc, String fourthLineValue) {
		this.Icon = iconId;
		this.Type = type;
		this.Key = key;
		this.Title = title;
		this.SecondLineDesc = secondLineDesc;
		this.SecondLineValue = secondLineValue;
		this.ThirdLineDesc = thirdLineDesc;
		this.ThirdLineValue = thirdLineValue;
		this.FourthLineDesc = fourthLineDesc;
		this.FourthLineValue = fourthLineValue;
	}	
	
	/**
	 * Sets only the second-line description, so its value and the third and fourth pairs stay
	 * empty and the adapter hides the third line for such rows. Passing null for type makes the
	 * adapter's equals check throw.
	 */
	public DoubleListItems (int iconId,String type, String key, String title,String secondLineDesc) {
		this.Icon = iconId;
		this.Type = type;
		this.Key = key;
		this.Title = title;
		this.SecondLineDesc = secondLineDesc;
	}
	
	
	
	public void setIcon(int icon) {
		Icon = icon;
	}

	public int getIcon() {
		return Icon;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getKey() {
		return Key;
	}
	public void setKey(String key) {
		Key = key;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getSecondLineDesc() {
		return SecondLineDesc;
	}
	public void setSecondLineDesc(String secondLineDesc) {
		SecondLineDesc = secondLineDesc;
	}
	public String getSecondLineValue() {
		return SecondLineValue;
	}
	public void setSecondLineValue(String secondLineValue) {
		SecondLineValue = secondLineValue;
	}
	public String getThirdLineDesc() {
		return ThirdLineDesc;
	}
	public void setThirdLineDesc(String thirdLineDesc) {
		ThirdLineDesc = thirdLineDesc;
	}
	public String getThirdLineValue() {
		return ThirdLineValue;
	}
	public void setThirdLineValue(String thirdLineValue) {
		ThirdLineValue = thirdLineValue;
	}
	/**
	 * Returns the same field as getFourthLineDesc.
	 */
	public String GetFourthLineDesc() {
		return FourthLineDesc;
	}


	public String getFourthLineValue() {
		return FourthLineValue;
	}

}
