package com.veltetix.printconnection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class BTDeviceAdapter extends ArrayAdapter<BTDevice> {

    private ArrayList<BTDevice> items;

    public BTDeviceAdapter(Context context, int textViewResourceId, ArrayList<BTDevice> items) {
        super(context, textViewResourceId, items);
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        BTDevice o = items.get(position);
        if (o != null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return v;
    }

}
