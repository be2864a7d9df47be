/*
 * Binds InterventiItem objects to interventi_item rows, each showing an icon, a date, an id, a
 * text and the intervento field. getView reuses a recycled view and its ViewHolder tag when one is
 * offered, and inflates the row and looks up the five child views only otherwise. It then refills
 * every field from the item at that position.
 */
package com.veltetix.core.Item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.model.InterventiItem;
import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class AdapterInterventi extends ArrayAdapter<InterventiItem> {
	 
    private Context context;
 
    private ArrayList<InterventiItem> items;
 
    private LayoutInflater vi;
 
    public AdapterInterventi(Context context,ArrayList<InterventiItem> items) {
		super(context, 0,items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         final InterventiItem mailItem = items.get(position);
 
         ViewHolder holder;
         if (v== null) {
              v = vi.inflate(R.layout.interventi_item, parent, false);
              holder = new ViewHolder();
              holder.item = mailItem;
              holder.Icon = (ImageView)v.findViewById(R.id.Icona);
              holder.Data = (TextView)v.findViewById(R.id.Data);
              holder.Id = (TextView)v.findViewById(R.id.id);
              holder.Testo = (TextView)v.findViewById(R.id.Testo);
              holder.intervento = (TextView)v.findViewById(R.id.intervento);
              v.setTag(holder);
         } else holder = (ViewHolder)v.getTag();
        
         // With a null item the row keeps the values a recycled view last showed.
         if(mailItem != null) 
         {
             	// getIcona is used as a drawable resource id.
             	holder.Icon.setImageResource(mailItem.getIcona());
             	holder.Data.setText(mailItem.getData());
             	holder.Id.setText(mailItem.getId());
             	holder.Testo.setText(mailItem.getTesto());
             	holder.intervento.setText(mailItem.getIntervento());
         }
		return v;        
    }      
    /**
     * Caches the child views of one row; item is set only once, when the row is inflated.
     */
    private class ViewHolder {
         protected TextView Data;
         protected TextView Id;
         protected TextView Testo;
         protected TextView intervento;
         protected ImageView Icon;
         protected InterventiItem item;
         public ViewHolder() { }       
     }      
}
