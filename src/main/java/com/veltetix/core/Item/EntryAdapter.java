/*
 * Builds rows for a list that mixes section headers and entries, choosing a layout per row by
 * isSection and inflating a new view on every call instead of reusing convertView. Entry rows get
 * an icon chosen by key when IsModi is set, a title, an optional subtitle and second value, and a
 * bold main value. Each call also looks up the current apparecchio in Costanti.curLocale using
 * Costanti.curAppCode, so both must be set before the list is shown.
 */
package com.veltetix.core.Item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.model.Costanti;
import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class EntryAdapter  extends ArrayAdapter<Item> 
{

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;
	private ClsApparecchio curApp;


	public EntryAdapter(Context context,ArrayList<Item> items) 
	{
		super(context,0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	/**
	 * Replaces the list getView reads by position; nothing here tells the list view that the data
	 * changed.
	 */
	public void SetItems(ArrayList<Item> Item)
	{
		this.items = Item;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	
		// The fresh instance is replaced at once by the lookup result.
		curApp = new ClsApparecchio();
		curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
		final Item item = items.get(position);
		if (item != null){
			
			if (item.isSection())
			{
				SectionItem si = (SectionItem)item;
				// Section headers get their click and long-click handlers cleared and
				// long-clicking turned off.
				convertView = vi.inflate(R.layout.list_item_section, null);

				convertView.setOnClickListener(null);

				convertView.setOnLongClickListener(null);
	
				convertView.setLongClickable(false);

				final TextView sectionView = (TextView) convertView.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());

			}
			else
			{
				final EntryItem ei = (EntryItem)item;
				convertView = vi.inflate(R.layout.list_item_entry, null);

				final ImageView drawable = (ImageView) convertView.findViewById(R.id.list_item_entry_drawable);
	

				final TextView title = (TextView)convertView.findViewById(R.id.list_item_entry_title);
				
	
				final TextView value = (TextView)convertView.findViewById(R.id.list_item_entry_value);
					value.setTypeface(null, Typeface.BOLD);
				
				// Icons are set only for IsModi entries: IsAddButton wins over the key, any key
				// not listed gets the generic entry icon, and every non-add IsModi entry gets a
				// bold title.
				if (ei.IsModi == true) 
				{
					if (ei.IsAddButton == true)
					{
						drawable.setImageResource(R.drawable.addtest);
					}else
					{					
						// PRTLTM, PRTCONT and INCPOR share the portal icon.
						if(ei.key.equals("TELEPHONE"))
						{
							drawable.setImageResource(R.drawable.phone);
							title.setTypeface(null, Typeface.BOLD);
						}else if(ei.key.equals("PRTLTM"))
						{
							drawable.setImageResource(R.drawable.portale);
							title.setTypeface(null, Typeface.BOLD);
						}else if(ei.key.equals("PRTCONT"))
						{
							drawable.setImageResource(R.drawable.portale);
							title.setTypeface(null, Typeface.BOLD);
						}else if(ei.key.equals("EXECUTEQRCODE"))
						{
							drawable.setImageResource(R.drawable.logo_qrcode);
							title.setTypeface(null, Typeface.BOLD);
						}else if(ei.key.equals("EXECUTESERIALE"))
						{
							drawable.setImageResource(R.drawable.letture);
							title.setTypeface(null, Typeface.BOLD);
						}else if(ei.key.equals("INCPOR"))
						{
							drawable.setImageResource(R.drawable.portale);
							title.setTypeface(null, Typeface.BOLD);
						}
						else if(ei.key.equals("WORK_BLOCKED"))
						{
							// WORK_BLOCKED is the only key that also colors the title, in red.
							drawable.setImageResource(R.drawable.ic_warning);
							title.setTypeface(null, Typeface.BOLD);
							title.setTextColor(Color.parseColor("#ff0000"));
						}
						else
						{
							drawable.setImageResource(R.drawable.valoreinseribilevuoto);
							title.setTypeface(null, Typeface.BOLD);
						}
					}
				}

				
				if (title != null) {
					title.setText(ei.title);
					// Subtitle and second value show only for non-empty strings; otherwise the
					// layout's own visibility applies, since each row is inflated fresh.
					if (!ei.SecondLine.equals("")) 
					{
						final TextView subtitle = (TextView) convertView.findViewById(R.id.list_item_entry_subitle);
						subtitle.setVisibility(View.VISIBLE);
						subtitle.setText(ei.SecondLine.toString());
					}
					
					if(!ei.SecondLineValue.equals(""))
					{
						final TextView Valuesecond = (TextView) convertView.findViewById(R.id.list_item_entry_valueS);
						Valuesecond.setVisibility(View.VISIBLE);
						Valuesecond.setText(ei.SecondLineValue);
						
						if (ei.key.equals("IN") || ei.key.equals("OUT")  ||ei.key.equals("INM")  || ei.key.equals("OUTM")) {
							value.setTypeface(null, Typeface.BOLD);
						}
					}
				}

				// The main value is set whether or not the title view was found.
				value.setText(ei.Value);

				

			}
			

		}

		return convertView;


	}

}
