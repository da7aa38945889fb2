/*
 * Shows a list of PropertData items as feed_item rows with text and two remote images. getView
 * reuses recycled rows through a ViewHolder kept in each row's tag, copies the item's fields into
 * its views, and starts AQuery image loads. When built with isFavourite true, each row also shows
 * a delete control whose click sends the row index to the ResponceInterface callback.
 * setDynamicPropertyData swaps in a new list and width and invalidates the data set so the rows
 * are rebuilt.
 */
package com.miribex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.miribex.R;
import com.miribex.interfaces.ResponceInterface;
import com.miribex.model.PropertData;

import java.util.ArrayList;

public class FeedAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<PropertData> mPropertyDataList;
	private LayoutInflater mInflater;
	/**
	 * One AQuery tied to the activity serves every image load; aq.id(view) points it at the target
	 * view before each chain.
	 */
	AQuery aq;
	/**
	 * Target width in pixels for property photos; category icons pass 0 instead and load at full
	 * size.
	 */
	int mScreenWidth;
	boolean isFavourite;
	/**
	 * Called only from the delete click listener in getView.
	 */
	ResponceInterface callBackFromServer;

	public FeedAdapter(Activity mActivity,
			ArrayList<PropertData> sPropertyDataLisy, boolean isFavourite,
			ResponceInterface callBackFromServer, int mScreenWidth) {
		this.mActivity = mActivity;
		mPropertyDataList = sPropertyDataLisy;
		aq = new AQuery(mActivity);

		this.mScreenWidth = mScreenWidth;
		this.isFavourite = isFavourite;
		this.callBackFromServer = callBackFromServer;

		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return mPropertyDataList.size();
	}

	@Override
	public PropertData getItem(int position) {
		return mPropertyDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it names a row slot, not a property.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated and their child views looked up only when nothing is recycled; later
		// binds read the cached ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.feed_item, null);

			holder.img_categoryimage = (ImageView) convertView
					.findViewById(R.id.img_categoryimage);
			holder.imgproperty = (ImageView) convertView
					.findViewById(R.id.imgproperty);
			holder.txt_proprtyname = (TextView) convertView
					.findViewById(R.id.txt_proprtyname);
			holder.txt_address1 = (TextView) convertView
					.findViewById(R.id.txt_address1);
			holder.txt_address2 = (TextView) convertView
					.findViewById(R.id.txt_address2);
			holder.txt_bath = (TextView) convertView.findViewById(R.id.txt_bath);
			holder.txt_bed = (TextView) convertView.findViewById(R.id.txt_bed);
			holder.txt_carpark = (TextView) convertView
					.findViewById(R.id.txt_carpark);
			holder.img_delete = (TextView) convertView
					.findViewById(R.id.img_delete);
			holder.bar = new ProgressBar(mActivity);
			holder.txt_pricerange = (TextView) convertView
					.findViewById(R.id.txt_pricerange);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mPropertyDataList != null && mPropertyDataList.size() > 0) {

			// Reset first because a recycled row may have been bound while the delete control was
			// visible.
			holder.img_delete.setVisibility(View.INVISIBLE);

			if (isFavourite) {
				holder.img_delete.setVisibility(View.VISIBLE);
				holder.img_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The index is sent as text, e.g. position 3 becomes "3", and is the
						// position at bind time; each bind replaces the listener.
						callBackFromServer.onResponse(position + "", "deletefavourite");

					}
				});

			}

			holder.txt_pricerange.setText(mPropertyDataList.get(position)
					.getProperty_price_range());

			holder.txt_address1.setText(mPropertyDataList.get(position)
					.getProperty_address());

			// City and country are joined by a bare comma, e.g. "Paris" and "France" give
			// "Paris,France".
			holder.txt_address2.setText(mPropertyDataList.get(position)
					.getCity() + "," + mPropertyDataList.get(position).getCountry());
			
			holder.txt_bath.setText(mPropertyDataList.get(position)
					.getProperty_bathrooms());

			holder.txt_bed.setText(mPropertyDataList.get(position)
					.getProperty_bedrooms());

			holder.txt_carpark.setText(mPropertyDataList.get(position)
					.getProperty_parking());

			holder.txt_proprtyname.setText(mPropertyDataList.get(position).getproperty_title());
			
			
			// The URL is the resource base path joined directly to the icon name; memory and file
			// caching are on, and ic_launcher is shown if loading fails.
			aq.id(holder.img_categoryimage)
					.progress(holder.bar)
					.image(mActivity.getString(R.string.WS_PROPERTYCATEGORYIMAGEPATH)
							+ mPropertyDataList.get(position)
									.getProperty_category_icon(), true, true, 0,
							R.drawable.ic_launcher);

			// Only the first image is shown. A null or empty array clears the image view, which
			// a recycled row may still fill with another property's picture.
			if (mPropertyDataList.get(position).getImagesarray() != null
					&& mPropertyDataList.get(position).getImagesarray().length > 0) {
				try {
					aq.id(holder.imgproperty)
							.progress(holder.bar)
							.image(mActivity
									.getString(R.string.WS_PROPERTYIMAGEPATH)
									+ mPropertyDataList.get(position)
											.getImagesarray()[0],
									true, true, mScreenWidth,
									R.drawable.ic_launcher);

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				aq.id(holder.imgproperty).image(0);
			}

		}
		return convertView;

	}

	/**
	 * The list is stored by reference and the new width applies to photos loaded after this call;
	 * invalidation makes attached views query getCount and getView again.
	 */
	public void setDynamicPropertyData(
			ArrayList<PropertData> sPropertyDataLisy, int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
		this.mPropertyDataList = sPropertyDataLisy;

		notifyDataSetInvalidated();
	}

	/**
	 * Caches child views so binding a recycled row skips findViewById.
	 */
	private class ViewHolder {
		ImageView img_categoryimage;
		ImageView imgproperty;
		TextView txt_proprtyname;
		TextView txt_address1;
		TextView txt_address2;
		TextView txt_bath;
		TextView txt_bed;
		TextView txt_carpark;
		TextView txt_pricerange;
		TextView img_delete;
		ProgressBar bar;
	}
}
