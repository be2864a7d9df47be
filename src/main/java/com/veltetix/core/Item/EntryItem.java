/*
 * Plain data holder for one entry row, with a final title and public mutable fields that
 * EntryAdapter and SetupAdapter read directly. Every constructor sets each string it does not take
 * to "" and each flag it does not take to false, so readers can call equals("") on them without a
 * null check. The constructors differ only in which of key, Code, IsModi, Value, SecondLine,
 * SecondLineValue and IsAddButton they take.
 */
package com.veltetix.core.Item;

public class EntryItem implements Item 
{
	public final String title;
	public String Value;
	public boolean IsModi;
	public boolean IsAddButton;
	public String key;
	public String Code;
	public String SecondLine;
	public String SecondLineValue;
	
	
	public EntryItem(String title) 
	{
		key = "";
		IsModi = false;
		Value = "";
		this.title = title;
		Code = "";
		SecondLine = "";
		SecondLineValue = "";
		IsAddButton = false;
	}
	
	public EntryItem(String title, String Value)
	{
		key = "";
		IsModi = false;
		this.title = title;
		this.Value = Value;
		Code = "";
		SecondLine = "";
		SecondLineValue = "";
		IsAddButton = false;
	}
	
	
	public EntryItem(String title, boolean IsModi, String Value)
	{
		this.title = title;
		this.IsModi = IsModi;
		this.Value = Value;
		Code = "";
		SecondLine = "";
		SecondLineValue = "";
		key = "";
		IsAddButton = false;
	}
	
	/**
	 * With IsModi true this yields an empty-valued entry that EntryAdapter shows with the generic
	 * icon, since key is "".
	 */
	public EntryItem(String title, boolean IsModi)
	{		
		this.title = title;
		this.IsModi = IsModi;
		this.Value = "";
		Code = "";
		SecondLine = "";
		SecondLineValue = "";
		key = "";
		IsAddButton = false;
	}
	
	public EntryItem(String key, String title, boolean IsModi, String Value)
	{	
		this.key = key;
		this.title = title;
		this.IsModi = IsModi;
		this.Value = Value;
		Code = "";
		SecondLine = "";
		SecondLineValue = "";
		IsAddButton = false;
	}
	
	public EntryItem(String key, String code, String title, boolean IsModi, String Value)
	{	
		this.key = key;
		this.title = title;
		this.IsModi = IsModi;
		this.Value = Value;
		Code = code;
		SecondLine = "";
		SecondLineValue = "";
		IsAddButton = false;
	}
	
	public EntryItem(String key, String title, boolean IsModi, String Value, String SecondLine,String SecondLineValue)
	{	
		this.SecondLine = SecondLine;
		this.SecondLineValue = SecondLineValue;
		this.key = key;
		this.title = title;
		this.IsModi = IsModi;
		this.Value = Value;
		Code = "";
		IsAddButton = false;
	}
	
	public EntryItem(String key, String title, boolean IsModi, String Value, boolean IsAddButton)
	{	
		this.key = key;
		this.title = title;
		this.IsModi = IsModi;
		this.Value = Value;
		Code = "";
		SecondLine = "";
		SecondLineValue = "";
		this.IsAddButton = IsAddButton;
	}
	
	/**
	 * Always false, which is what lets the adapters cast these rows to EntryItem.
	 */
	@Override
	public boolean isSection()
	{
		return false;
	}
	

}
