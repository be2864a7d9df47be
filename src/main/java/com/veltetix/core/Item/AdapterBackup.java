/*
 * Renders a list that mixes section headers and entries: SectionItem rows show a title, and
 * EntryItem rows show a title and a value. A new view is inflated on every call, so convertView is
 * never reused. Entries titled IN or OUT also show a subtitle and the previous C1 or C2 counter of
 * the apparecchio picked through Costanti.curLocale and Costanti.curAppCode. Entries flagged
 * IsModi get a different icon and a bold title.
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

public class AdapterBackup extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;
	/**
	 * Overwritten on each IN or OUT row with the apparecchio found for Costanti.curAppCode.
	 */
	private ClsApparecchio curApp;

	public AdapterBackup(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final Item i = items.get(position);
		if (i != null) {
			// isSection decides the cast: an item reporting true must be a SectionItem and any
			// other must be an EntryItem, or the cast throws ClassCastException.
			if (i.isSection()) {
				SectionItem si = (SectionItem) i;
				// Inflated with no parent on each call, so every row builds its views again
				// instead of reusing convertView.
				v = vi.inflate(R.layout.list_item_section, null);
				// Clearing the listeners and long-click keeps section headers from reacting to
				// taps.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
			} else {
				EntryItem ei = (EntryItem) i;				
				v = vi.inflate(R.layout.list_item_entry, null);
				
				final ImageView iView = (ImageView) v.findViewById(R.id.list_item_entry_drawable);
				final TextView titleView = (TextView) v.findViewById(R.id.list_item_entry_title);
				final TextView valueView = (TextView) v.findViewById(R.id.list_item_entry_value);
				
				if (ei.IsModi) {
					iView.setImageResource(R.drawable.valoreinseribilevuoto);
					titleView.setTypeface(null, Typeface.BOLD);
				}
				if (titleView != null) {
					titleView.setText(ei.title);
					if (ei.title.equals("IN")){
						final TextView subtitleView = (TextView) v.findViewById(R.id.list_item_entry_subitle);
						subtitleView.setVisibility(View.VISIBLE);
						subtitleView.setText("precedente");
						
						final TextView valueViewS = (TextView) v.findViewById(R.id.list_item_entry_valueS);
						valueViewS.setVisibility(View.VISIBLE);
						// Reads the previous value of counter C1 for the current apparecchio, so
						// Costanti.curLocale and curAppCode must be set before the list is shown.
						curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
						valueViewS.setText(curApp.Contatori.getContPre("C1"));
						
					}
					if (ei.title.equals("OUT")){
						final TextView subtitleView = (TextView) v.findViewById(R.id.list_item_entry_subitle);
						subtitleView.setVisibility(View.VISIBLE);
						subtitleView.setText("precedente");
						
						final TextView valueViewS = (TextView) v.findViewById(R.id.list_item_entry_valueS);
						valueViewS.setVisibility(View.VISIBLE);
						curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
						valueViewS.setText(curApp.Contatori.getContPre("C2"));
					}
				}
				
				valueView.setText(ei.Value);
			}
		}
		// For a null item, convertView is returned unchanged, and it may be null.
		return v;
	}
}
