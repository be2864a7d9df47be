/*
 * Binds a list of DoubleListItems to rows inflated from the double_list_item layout. Each row
 * keeps a ViewHolder in its tag, so recycled rows skip the findViewById lookups. getView takes the
 * item at the given position from the same list handed to the ArrayAdapter superclass. It then
 * sets the icon, title and second line, plus the third line when its description is present.
 */
package com.veltetix.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class DtlListAdapter extends ArrayAdapter<DoubleListItems> {
	private ArrayList<DoubleListItems> items;
	private LayoutInflater vi;
	private Context context;

	public DtlListAdapter(Context context, ArrayList<DoubleListItems> items) {

		// Resource id 0 is passed because getView inflates its own layout instead of letting
		// ArrayAdapter create the views.
		super(context, 0, items);

		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder=null;
		DoubleListItems items = this.items.get(position);
		// A null convertView means there is no row to recycle, so a new row and holder are built;
		// otherwise the holder saved in the tag is reused.
		if (convertView==null)
		{
			convertView = vi.inflate(R.layout.double_list_item, parent, false);

			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.item = items;
			holder.Icon = (ImageView) convertView.findViewById(R.id.IconaDoubleList);
			holder.Title = (TextView) convertView.findViewById(R.id.TitoloDoubleList);

			holder.SecondLineDesc = (TextView) convertView.findViewById(R.id.SecondaLineaDesc);
			holder.SecondLineValue = (TextView) convertView.findViewById(R.id.SecondaLineaValue);

			holder.ThirdLineDesc = (TextView) convertView.findViewById(R.id.TerzaLineaDesc);
			holder.ThirdLineValue = (TextView) convertView.findViewById(R.id.TerzaLineaValue);
			
			holder.Delete = (Button) convertView.findViewById(R.id.ButtonDeleteItem);
			holder.Set = (Button) convertView.findViewById(R.id.ButtonSetiItem);
			
			holder.Delete.setTag(holder);
			holder.Set.setTag(holder);
			

		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}

		if (items!=null)
		{
			
			// Both buttons are hidden on every bind, and visibility and colour are set in both
			// branches, because a recycled row still carries whatever the previous item left on
			// it.
			holder.Set.setVisibility(View.GONE);
			holder.Delete.setVisibility(View.GONE);
			
			holder.Icon.setImageResource(items.getIcon());

			holder.Title.setText(items.getTitle());
			
			holder.SecondLineDesc.setText(items.getSecondLineDesc());
			// Type "N" makes the second-line description grey and any other type makes it orange;
			// getType must be non-null or equals throws.
			if (items.getType().equals("N"))
				holder.SecondLineDesc.setTextColor(context.getResources().getColor(R.color.grigio));
			
			holder.SecondLineValue.setVisibility(View.VISIBLE);
			if (!items.getType().equals("N"))
				holder.SecondLineDesc.setTextColor(context.getResources().getColor(R.color.orange));

			//Valorizziamo elementi
			holder.Icon.setImageResource(items.getIcon());
			holder.Title.setText(items.getTitle());
			
			holder.SecondLineDesc.setText(items.getSecondLineDesc());
			holder.SecondLineValue.setText(items.getSecondLineValue());
			
			// The third line shows only when its description is non-empty, and a null description
			// throws here. This adapter never displays the fourth line pair.
			if (!items.getThirdLineDesc().equals(""))
			{
				holder.ThirdLineDesc.setVisibility(View.VISIBLE);
				holder.ThirdLineValue.setVisibility(View.VISIBLE);
				holder.ThirdLineDesc.setText(items.getThirdLineDesc());
				holder.ThirdLineValue.setText(items.getThirdLineValue());
			}
			else
			{
				holder.ThirdLineDesc.setVisibility(View.GONE);
				holder.ThirdLineValue.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	private class ViewHolder
	{
		protected ImageView Icon;
		protected TextView Title;
		protected TextView SecondLineDesc;
		protected TextView SecondLineValue;
		protected TextView ThirdLineDesc;
		protected TextView ThirdLineValue;
		
		protected Button Delete;
		protected Button Set;
		protected DoubleListItems item;

	}

}
