/*
 * Adapts a list of AddressData to one-line rows, each showing the item's name. Taps go by position
 * to a MapViewer.ClickAddress callback, not through the ListView's item-click listener. The list
 * is kept by reference, not copied.
 */
package com.miribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miribex.model.AddressData;
import com.miribex.ui.MapViewer;

import java.util.ArrayList;

/**
 * Lists the names of places (countries, cities, districts or addresses). A tap on a row is handed
 * to clickAddress with the row's position.
 */
public class AreaAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AddressData> dataList;
	private MapViewer.ClickAddress clickAddress;

	public AreaAdapter(Context context, ArrayList<AddressData> dataList, MapViewer.ClickAddress clickAddress) {
		this.context = context;
		this.dataList = dataList;
		this.clickAddress = clickAddress;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public AddressData getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1's root view is a TextView, and the cast below relies on that; a
			// recycled view is reused unchanged.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(getItem(position).name);
		// The listener is set again on every bind, so a recycled row reports the position it now
		// shows rather than the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickAddress.click(position);
			}
		});
		return convertView;
	}
}
