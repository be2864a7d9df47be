/*
 * Binds ApparecchioPortale objects to rows of the apparecchi_portale layout, showing each one's
 * name, code and status image. getView inflates a row only when no recycled view is offered,
 * caches its three child views in a ViewHolder stored as the view's tag, and refills them on every
 * call.
 */
package com.veltetix.core.Item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.data.apparecchi.ApparecchioPortale;
import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class AdapterAppPortale extends ArrayAdapter<ApparecchioPortale> {
	 
    private Context context;
 
    private ArrayList<ApparecchioPortale> items;
 
    private LayoutInflater vi;
 
    public AdapterAppPortale(Context context,ArrayList<ApparecchioPortale> items) {
		super(context, 0,items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         // A null element leaves the row showing whatever a recycled view last held.
         final ApparecchioPortale results = items.get(position);
 
         ViewHolder holder;
         if (v== null) {
              v = vi.inflate(R.layout.apparecchi_portale, parent, false);
              holder = new ViewHolder();
              holder.imageResult =(ImageView)v.findViewById(R.id.imageResult);
              holder.nomeApparecchio =(TextView)v.findViewById(R.id.nomeApp);
              holder.codiceApparecchio =(TextView)v.findViewById(R.id.ideApp);
              v.setTag(holder);
         } else holder = (ViewHolder)v.getTag();
        
         if(results != null) {
        	holder.nomeApparecchio.setText(results.getNomeApparecchio());
        	holder.codiceApparecchio.setText(results.getCodice());
        	// getStatus is used directly as a drawable resource id.
        	holder.imageResult.setImageResource(results.getStatus());
         }
		return v;        
    }    
    
    /**
     * Holds a row's child views so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
         protected TextView nomeApparecchio;
         protected TextView codiceApparecchio;
         protected TextView message;
         protected ImageView imageResult;
         protected int result;    
         public ViewHolder() { }       
     }
}
