/*
 * ArrayAdapter that shows each ItemWithId as a row with an icon, title and subtitle. Unlike the
 * main menu adapter, it inflates the layout passed to the constructor. That layout must contain
 * subtitleHPP, titleHpp and imageHPP, or the views in the holder stay null. Views are cached in a
 * ViewHolder kept as the row's tag and reused when Android passes back a recycled row.
 */
package com.veltetix.filemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.model.ItemWithId;
import com.veltetix.moneydro.R;

import java.util.List;

/**
 * Adapter for ItemWithId rows, inflated from the layout it is given, with the view ids of the main menu's rows.
 */
public class MsgListCreator extends ArrayAdapter<ItemWithId> {

	Context context;
	/**
	 * Kept because getView inflates it for every new row.
	 */
	int resourceId;

	public MsgListCreator(Context context, int resourceId,
			List<ItemWithId> items) {
		super(context, resourceId, items);
		this.context = context;
		this.resourceId = resourceId;
	}

	/*private view holder class*/
	private class ViewHolder {
		ImageView imageView;
		TextView txtTitle;
		TextView txtSubTitle;
	}

	/**
	 * Every call rebinds all three views, since a recycled row still shows the data of the item it
	 * last displayed.
	 */
	public View getView(int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null;
		ItemWithId rowItem = getItem(position);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertview == null) {
			convertview = mInflater.inflate(resourceId, null);
			holder = new ViewHolder();
			holder.txtSubTitle = (TextView) convertview.findViewById(R.id.subtitleHPP);
			holder.txtTitle = (TextView) convertview.findViewById(R.id.titleHpp);
			holder.imageView = (ImageView) convertview.findViewById(R.id.imageHPP);
			convertview.setTag(holder);
		} else
			holder = (ViewHolder) convertview.getTag();

		holder.txtSubTitle.setText(rowItem.getSubtitle());
		holder.txtTitle.setText(rowItem.getTitle());
		holder.imageView.setImageResource(rowItem.getIcon());

		return convertview;
	}
}
