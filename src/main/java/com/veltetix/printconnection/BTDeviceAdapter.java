/*
 * Binds a list of BTDevice items to rows showing each device's name and address, using the layout
 * id given to the constructor.
 */
package com.veltetix.printconnection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class BTDeviceAdapter extends ArrayAdapter<BTDevice> {

    private ArrayList<BTDevice> items;
    private int rowLayout;

    public BTDeviceAdapter(Context context, int textViewResourceId, ArrayList<BTDevice> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.rowLayout = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A null item returns convertView unchanged, which may itself be null; otherwise a
        // recycled row is reused and a new one is inflated only when none is passed.
        BTDevice o = items.get(position);
        if (o != null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (v == null)
                v = vi.inflate(rowLayout, parent, false);
            // The row layout has the platform ids text1 (name) and text2 (address).
            ((TextView) v.findViewById(android.R.id.text1)).setText(o.getName());
            ((TextView) v.findViewById(android.R.id.text2)).setText(o.getAddress());
        }
        return v;
    }

}
