/*
 * Renders the same section and entry lists as EntryAdapter, inflating a new row per call, but with
 * a simpler entry form: IsModi rows get the generic icon and a bold title. Entries titled exactly
 * "IN" or "OUT" also show the subtitle "precedente" and the previous counter C1 or C2 from the
 * current apparecchio's Contatori. That lookup reads Costanti.curLocale and Costanti.curAppCode at
 * bind time, so both must be set when such rows render.
 */
package com.veltetix.core.Item;

import android.content.Context;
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

public class SetupAdapter  extends ArrayAdapter<Item> 
{

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;
	private ClsApparecchio curApp;

	public SetupAdapter(Context context,ArrayList<Item> items) 
	{
		super(context,0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
	
		
		final Item item = items.get(position);
		if (item != null){
			
			if (item.isSection())
			{
				SectionItem si = (SectionItem)item;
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
				
				if (ei.IsModi == true) 
				{
					drawable.setImageResource(R.drawable.valoreinseribilevuoto);
					
					title.setTypeface(null, Typeface.BOLD);
				}

				
				if (title != null) 
				{
						title.setText(ei.title);
					
					// Matching is on the display title, not the key, and is case-sensitive, so a
					// title "In" shows no previous counter.
					if (ei.title.equals("IN"))
					{
						final TextView subtitle = (TextView) convertView.findViewById(R.id.list_item_entry_subitle);
						subtitle.setVisibility(View.VISIBLE);
						subtitle.setText("precedente");
					
						final TextView Valuesecond = (TextView) convertView.findViewById(R.id.list_item_entry_valueS);
						
						Valuesecond.setVisibility(View.VISIBLE);
						// Looked up again on each bind, so the counter follows whatever
						// Costanti.curAppCode holds at that moment.
						curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
						Valuesecond.setText(curApp.Contatori.getContPre("C1"));
						
						
						
					}
					
					if (ei.title.equals("OUT")) 
					{
						final TextView subtitle = (TextView) convertView.findViewById(R.id.list_item_entry_subitle);
						subtitle.setVisibility(View.VISIBLE);
						subtitle.setText("precedente");
					
						final TextView Valuesecond = (TextView) convertView.findViewById(R.id.list_item_entry_valueS);
						
						Valuesecond.setVisibility(View.VISIBLE);
						curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
						Valuesecond.setText(curApp.Contatori.getContPre("C2"));
						
						
						
					}
					
					
					
				}

				// Every entry row gets its main value, including IN and OUT, next to the previous
				// reading.
				value.setText(ei.Value);


			}
			

		}

		return convertView;


	}

}
