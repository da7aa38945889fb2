/*
 * Shows PropertData items as buy_item rows in a list widget. getView recycles rows through a
 * ViewHolder stored in the view tag, sets the title, price, address, city and country, and the
 * bed, bath and parking text, then starts AQuery loads of the category icon and the first property
 * photo. There is no favourite mode or callback. setDynamicPropertyData swaps the list but keeps
 * the screen width given at construction.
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
import com.miribex.model.PropertData;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

	private Activity mActivity;
	private ArrayList<PropertData> mPropertyDataList;
	private LayoutInflater mInflater;
	AQuery aq;
	/**
	 * Passed to AQuery as the target width of property photos; set only in the constructor.
	 */
	private int mScreenWidth;

	public SearchAdapter(Activity mActivity,
			ArrayList<PropertData> sPropertyDataLisy, int mScreenWidth) {
		this.mActivity = mActivity;
		mPropertyDataList = sPropertyDataLisy;
		aq = new AQuery(mActivity);
		this.mScreenWidth = mScreenWidth;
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
		// The position doubles as the id, so ids follow row slots, not properties.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflation and view lookup happen only when no recycled row is offered; otherwise the
		// ViewHolder from the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.buy_item, null);
			holder.imgproperty = (ImageView) convertView
					.findViewById(R.id.imgproperty);
			holder.img_categoryimage = (ImageView) convertView
					.findViewById(R.id.img_categoryimage);
			holder.txt_pricerange = (TextView) convertView
					.findViewById(R.id.txt_pricerange);
			holder.txt_propertyname = (TextView) convertView
					.findViewById(R.id.txt_propertyname);
			holder.txt_address1 = (TextView) convertView
					.findViewById(R.id.txt_address1);
			holder.txt_address2 = (TextView) convertView
					.findViewById(R.id.txt_address2);
			holder.txt_bath = (TextView) convertView.findViewById(R.id.txt_bath);
			holder.txt_bed = (TextView) convertView.findViewById(R.id.txt_bed);
			holder.txt_carpark = (TextView) convertView
					.findViewById(R.id.txt_carpark);
			holder.bar = new ProgressBar(mActivity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With an empty list nothing is bound and the row is returned as inflated or recycled.
		if (mPropertyDataList != null && mPropertyDataList.size() > 0) {

			holder.txt_pricerange.setText(mPropertyDataList.get(position)
					.getProperty_price_range());

			holder.txt_address1.setText(mPropertyDataList.get(position)
					.getProperty_address());

			// Joined with a bare comma, e.g. "Paris" and "France" give "Paris,France".
			holder.txt_address2.setText(mPropertyDataList.get(position)
					.getCity()
					+ ","
					+ mPropertyDataList.get(position).getCountry());
			holder.txt_bath.setText(mPropertyDataList.get(position)
					.getProperty_bathrooms());

			holder.txt_bed.setText(mPropertyDataList.get(position)
					.getProperty_bedrooms());
			holder.txt_propertyname.setText(mPropertyDataList.get(position)
					.getproperty_title());
			holder.txt_carpark.setText(mPropertyDataList.get(position)
					.getProperty_parking());
			
			

			// Icon URL is the base path string joined directly to the icon name; width 0 loads it
			// unscaled, both caches are on, and ic_launcher is the fallback on failure.
			aq.id(holder.img_categoryimage)
					.progress(holder.bar)
					.image(mActivity
							.getString(R.string.WS_PROPERTYCATEGORYIMAGEPATH)
							+ mPropertyDataList.get(position)
									.getProperty_category_icon(), true, true,
							0, R.drawable.ic_launcher);

			// Only the first image is shown, downsampled to mScreenWidth. A null or empty array
			// clears the image view, which a recycled row may still fill with another picture.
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
	 * Only the list reference changes; the screen width stays as given at construction.
	 * Invalidation makes attached views request every row again.
	 */
	public void setDynamicPropertyData(
			ArrayList<PropertData> sPropertyDataLisy) {
		this.mPropertyDataList = sPropertyDataLisy;
		notifyDataSetInvalidated();
	}

	/**
	 * Cached child views of one buy_item row, kept as the row's tag.
	 */
	private class ViewHolder {
		ImageView img_categoryimage;
		ImageView imgproperty;
		TextView txt_address1;
		TextView txt_address2;
		TextView txt_bath;
		TextView txt_bed;
		TextView txt_carpark;
		TextView txt_pricerange;
		TextView txt_propertyname;
		ProgressBar bar;
	}
}
