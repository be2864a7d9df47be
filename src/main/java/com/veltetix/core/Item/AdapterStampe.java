/*
 * Lists print entries in the two-line list layout. Each row shows a fixed print icon with the
 * entry's title and description, while the row's buttons and extra text fields are hidden.
 * Selection is read from each PrintItem at bind time and shown as a green or transparent
 * background. No listeners are attached here.
 */
package com.veltetix.core.Item;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class AdapterStampe  extends ArrayAdapter<PrintItem> {

    private Context context;
    private ArrayList<PrintItem> items;
    private LayoutInflater vi;

    public AdapterStampe(Context context, ArrayList<PrintItem> items) {

        super(context, 0, items);
        this.context = context;
        this.items = items;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates the row and its ViewHolder on first use, reuses the holder from the tag afterwards,
     * then fills it from the PrintItem at this position.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        final PrintItem item = items.get(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with the parent but not attached, so the root keeps layout parameters
            // resolved against the list.
            convertView = vi.inflate(R.layout.double_list_item, parent, false);

            holder = new ViewHolder();
            holder.Icon = (ImageView) convertView.findViewById(R.id.IconaDoubleList);
            holder.Title = (TextView) convertView.findViewById(R.id.TitoloDoubleList);
            holder.SubTitle = (TextView) convertView.findViewById(R.id.SecondaLineaDesc);
            holder.ToDel1 = (TextView) convertView.findViewById(R.id.SecondaLineaValue);
            holder.ToDel2 = (TextView) convertView.findViewById(R.id.TerzaLineaDesc);
            holder.ToDel3 = (TextView) convertView.findViewById(R.id.TerzaLineaValue);
            holder.Set = (Button) convertView.findViewById(R.id.ButtonDeleteItem);
            holder.Delete = (Button) convertView.findViewById(R.id.ButtonSetiItem);

            convertView.setTag(holder);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.Layout);


        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Visibility, texts and background change only for a non-null item; for a null item a
        // recycled row keeps its previous state.
        if(item!= null) {
            holder.Set.setVisibility(View.GONE);
            holder.Delete.setVisibility(View.GONE);
            holder.ToDel1.setVisibility(View.GONE);
            holder.ToDel2.setVisibility(View.GONE);
            holder.ToDel3.setVisibility(View.GONE);

            // Every row gets the same drawable; only the title and description come from the item.
            holder.Icon.setImageResource(R.drawable.stampetab);
            holder.Title.setText(item.GetTitle());
            holder.SubTitle.setText(item.GetDescription());

            // Set in both branches so a recycled row that was highlighted does not stay green for
            // an unselected item.
            if(item.GetIsSelected()) {
                holder.layout.setBackgroundResource(R.color.verde);
            }
            else
            {
                holder.layout.setBackgroundColor(Color.TRANSPARENT);
            }

        }

        return convertView;
    }

    /**
     * Caches the row's child views and layout so findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {
        protected ImageView Icon;
        protected TextView Title;
        protected TextView SubTitle;
        protected TextView ToDel1;
        protected TextView ToDel2;
        protected TextView ToDel3;
        protected Button Delete;
        protected Button Set;
        protected boolean IsSelected;
        protected RelativeLayout layout;
    }


}
