/*
 * Shows selectable entries in the two-line list layout as icon, title and subtitle only, hiding
 * the row's two buttons and three extra text fields. A row has a green background when its entry
 * reports itself selected and a transparent one otherwise, so the selection is read from each
 * entry at bind time rather than kept in the adapter. No click listeners are attached here.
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

import com.veltetix.model.ItemWithId;
import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class AdapterSpostamenti extends ArrayAdapter<ItemWithId> {

    private Context context;
    private ArrayList<ItemWithId> items;
    private LayoutInflater vi;
    private long appSelected;

    public AdapterSpostamenti(Context context,ArrayList<ItemWithId> items,long AppSelected) {

        super(context, 0, items);
        this.context = context;
        this.items = items;
        this.appSelected = AppSelected;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates the row and its ViewHolder on first use, reuses the holder from the tag afterwards,
     * then applies visibility, content and background from the entry.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        final ItemWithId item = items.get(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with the parent but not attached, so the root keeps layout parameters
            // resolved against the list.
            convertView = vi.inflate(R.layout.double_list_item, parent, false);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.IconaDoubleList);
            holder.title = (TextView) convertView.findViewById(R.id.TitoloDoubleList);
            holder.subTitle = (TextView) convertView.findViewById(R.id.SecondaLineaDesc);
            holder.toDel1 = (TextView) convertView.findViewById(R.id.SecondaLineaValue);
            holder.toDel2 = (TextView) convertView.findViewById(R.id.TerzaLineaDesc);
            holder.toDel3 = (TextView) convertView.findViewById(R.id.TerzaLineaValue);
            holder.set = (Button) convertView.findViewById(R.id.ButtonDeleteItem);
            holder.delete = (Button) convertView.findViewById(R.id.ButtonSetiItem);

            convertView.setTag(holder);
            // Looked up after the tag is set, which still works because the tag holds this same
            // holder object.
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.Layout);


        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Visibility is reset inside the null check, so a new row bound to a null entry keeps the
        // layout's default visibility for these views.
        if(item!= null) {
            holder.set.setVisibility(View.GONE);
            holder.delete.setVisibility(View.GONE);
            holder.toDel1.setVisibility(View.GONE);
            holder.toDel2.setVisibility(View.GONE);
            holder.toDel3.setVisibility(View.GONE);

            holder.icon.setImageResource(item.getIcon());
            holder.title.setText(item.getTitle());
            holder.subTitle.setText(item.getSubtitle());

            // The background is set in both branches because a recycled row that was green would
            // otherwise stay green for an unselected entry.
            if(item.getIsSelected()) {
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
        protected ImageView icon;
        protected TextView title;
        protected TextView subTitle;
        protected TextView toDel1;
        protected TextView toDel2;
        protected TextView toDel3;
        protected Button delete;
        protected Button set;
        protected RelativeLayout layout;
        protected long appSelected;
    }
}
