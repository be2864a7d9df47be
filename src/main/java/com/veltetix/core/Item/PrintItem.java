/*
 * Holds the title, description, file name and integer filter flag of a selectable entry, plus a
 * selection flag that starts false and is the only field that can change after construction.
 */
package com.veltetix.core.Item;

public class PrintItem {

	private String Title ="";
	private String Description ="";
	private String FileName ="";
	private int CanFilter ;
	private boolean IsSelected;
	
	public PrintItem(String Title, String Description,String FileName,int CanFilter)
	{
		this.Title = Title;
		this.Description = Description;
		this.FileName = FileName;
		this.CanFilter = CanFilter;
		
	}
	
	public int GetCanFilter()
	{
		return CanFilter;
	}
	
	public String GetTitle()
	{
		return Title;
	}
	

	public String GetDescription()
	{
		return Description;
	}
	
	public void SetIsSelected(boolean IsSelected)
	{
		this.IsSelected = IsSelected;
	}

	public boolean GetIsSelected()
	{
		return this.IsSelected;
		
	}
	
	public String GetFileName()
	{
		return FileName;
	}
}
