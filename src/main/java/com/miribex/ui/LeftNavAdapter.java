/*
 * Binds navigation entries to rows with an icon, a title and a badge, and highlights one selected
 * row. The badge shows only on the entry titled Notification, with the count from
 * GCMIntentService, and is hidden when that count is zero; setSelection changes the highlighted
 * row and redraws the list.
 */
package com.miribex.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.GCMIntentService;
import com.miribex.R;
import com.miribex.model.Data;
import com.miribex.utils.BadgeView;

import java.util.ArrayList;

public class LeftNavAdapter extends BaseAdapter {
	
	private ArrayList<Data> items;
	 private Context context;
	 /**
	  * Position of the highlighted row; 0 until setSelection is called, so the first row starts
	  * highlighted.
	  */
	 private int selected;

	 public void setSelection(int position) {
	     this.selected = position;
	    notifyDataSetChanged(); 
	 }
	public LeftNavAdapter(Context context, ArrayList<Data> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Data getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an entry's id changes if items are reordered.
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and reused; the holder keeps their child views so later calls
		// skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.left_nav_item, null);
			holder = new ViewHolder();
			holder.ic_img = (ImageView) convertView.findViewById(R.id.ic_img);
			holder.lla = (TextView) convertView.findViewById(R.id.lla);
			holder.txt_notification=(BadgeView)convertView.findViewById(R.id.txt_notification);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.lla.setText(getItem(position).getTitle());
		// The badge is set or hidden in every branch because a reused row may still show the badge
		// of another entry.
		if(getItem(position).getTitle().equalsIgnoreCase("Notification"))
		{
			holder.txt_notification.setBadgePosition(2);
			if(GCMIntentService.pushnotificationcount!=0)
			{
				holder.txt_notification.setVisibility(View.VISIBLE);
			holder.txt_notification.setText(String.valueOf(GCMIntentService.pushnotificationcount));
			}else
			{
				holder.txt_notification.setVisibility(View.GONE);
			}
		}else
		{
			holder.txt_notification.setVisibility(View.GONE);
		}

		// Both branches set icon, background and text color, since a reused row may have been the
		// selected one.
		if(position == selected)
		{
			holder.ic_img.setBackgroundResource(getItem(position).getSelectedIcon());
			convertView.setBackgroundColor(context.getResources().getColor(R.color.main_color_green));
			holder.lla.setTextColor(Color.WHITE);
		}
		else
		{
			holder.ic_img.setBackgroundResource(getItem(position).getIcon());
			convertView.setBackgroundResource(0);
			holder.lla.setTextColor(context.getResources().getColor(R.color.gray_light));
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ic_img;
		TextView lla;
		BadgeView txt_notification;
	}
}
