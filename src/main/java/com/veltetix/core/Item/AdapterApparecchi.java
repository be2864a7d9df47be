/*
 * Shows DoubleListItems in rows of the double_list_item layout, each with an icon, a title and
 * three description/value line pairs. getView inflates a row only when the list offers no recycled
 * view, keeps its child views in a ViewHolder stored as the tag, and rebinds every field on each
 * call. The delete and set buttons of the layout are hidden on every row, and the fourth line pair
 * is made visible.
 */
package com.veltetix.core.Item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.model.DoubleListItems;
import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class AdapterApparecchi extends ArrayAdapter<DoubleListItems> {
	 
    private Context context;
 
    private ArrayList<DoubleListItems> items;
 
    private LayoutInflater vi;
 
    public AdapterApparecchi(Context context,ArrayList<DoubleListItems> items) {
		super(context, 0,items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v = convertView;
         final DoubleListItems item = items.get(position);
 
         ViewHolder holder;
         if (v== null) {
              // Inflating with parent and attachToRoot false gives the row the parent's layout
              // parameters without adding it; the list adds the row itself.
              v = vi.inflate(R.layout.double_list_item, parent, false);
              holder = new ViewHolder();
              holder.item = item;
              
             	holder.Icon = (ImageView)v.findViewById(R.id.IconaDoubleList);
             	holder.Title = (TextView)v.findViewById(R.id.TitoloDoubleList);
             	holder.SecondLineDesc = (TextView)v.findViewById(R.id.SecondaLineaDesc);
             	holder.SecondLineValue = (TextView)v.findViewById(R.id.SecondaLineaValue);
             	holder.ThirdLineDesc = (TextView)v.findViewById(R.id.TerzaLineaDesc);
             	holder.ThirdLineValue = (TextView)v.findViewById(R.id.TerzaLineaValue);
             	holder.FourthLineDesc = (TextView)v.findViewById(R.id.QuartaLineaDesc);
             	holder.FourthLineValue  = (TextView)v.findViewById(R.id.QuartaLineaValue);
             	holder.Delete  = (Button)v.findViewById(R.id.ButtonDeleteItem);
             	holder.Set  = (Button)v.findViewById(R.id.ButtonSetiItem);
             
              v.setTag(holder);
         } else holder = (ViewHolder)v.getTag();
         
         
         if(item != null) 
         {

	             // Visibility is set on every bind because a recycled row keeps whatever
	             // visibility it had before; in this list these two buttons stay hidden.
	             holder.Set.setVisibility(View.GONE);
	             holder.Delete.setVisibility(View.GONE);
             	holder.Icon.setImageResource(item.getIcon());
             	holder.Title.setText(item.getTitle());
             	holder.SecondLineDesc.setText(item.getSecondLineDesc());
             	holder.SecondLineValue.setText(item.getSecondLineValue());
             	holder.ThirdLineDesc.setText(item.getThirdLineDesc());
             	holder.ThirdLineValue.setText(item.getThirdLineValue());
             	// Made visible on every bind so the fourth pair shows whatever state the reused
             	// row view was in.
             	holder.FourthLineDesc.setVisibility(View.VISIBLE);
             	holder.FourthLineValue.setVisibility(View.VISIBLE);
            	holder.FourthLineDesc.setText(item.GetFourthLineDesc());
             	holder.FourthLineValue.setText(item.getFourthLineValue());
         }
                   
		return v;        
    }  
    /**
     * Caches the row's child views and the item the row was created for, so that a recycled row
     * skips the findViewById lookups.
     */
    private class ViewHolder {
    	
         protected TextView Title;
         protected TextView SecondLineDesc;
         protected TextView SecondLineValue;
         protected TextView ThirdLineDesc;
         protected TextView ThirdLineValue;
         protected TextView FourthLineDesc;
         protected TextView FourthLineValue;
         protected ImageView Icon;
         protected Button Delete;
         protected Button Set;
         protected DoubleListItems item;
         public ViewHolder() { }       
     }    
    
}
