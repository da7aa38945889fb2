/*
 * One page of the property image pager, showing one image loaded by AQuery from the image base URL
 * plus a stored path, with a progress bar while it loads. The path is kept in the arguments
 * bundle. A page rebuilt through the empty constructor therefore loads the same image, and
 * onActivityCreated sets up the activity and AQuery again.
 */
package com.miribex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.androidquery.AQuery;
import com.miribex.R;
import com.miribex.SplashScreen;

public class ProprtyImageFragment extends Fragment {
	String str_proprtyImagePath;

	private ImageView mImgProperty;
	private ProgressBar mPbar;
	Activity activity;
	int mPosition;
	AQuery aq;

	/** The system re-creates a page with this constructor, from the arguments that it saved. */
	public ProprtyImageFragment() {
	}

	@SuppressLint("ValidFragment")
	public ProprtyImageFragment(Activity activity, int mPosition, String str_proprtyPath) {
		this.activity = activity;
		this.mPosition = mPosition;
		aq = new AQuery(activity);
		this.str_proprtyImagePath = str_proprtyPath;
		Bundle arguments = new Bundle();
		arguments.putString("path", str_proprtyPath);
		setArguments(arguments);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		aq = new AQuery(activity);
		// Read from the arguments, not the field, because the field is empty after the system
		// re-creates the page.
		str_proprtyImagePath = getArguments().getString("path");
		mImgProperty = (ImageView) getView().findViewById(R.id.sub_info_pager);
		mPbar = (ProgressBar) getView().findViewById(R.id.pbar);
		try {		
			// Cached in memory and on file, scaled to the screen width, with the launcher icon as
			// the fallback.
			aq.id(mImgProperty).progress(mPbar).image(activity.getString(R.string.WS_PROPERTYIMAGEPATH)+str_proprtyImagePath, true, true, SplashScreen.mScreenWidth, R.drawable.ic_launcher);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.row_proprtydetailpager, container, false);
		return view;
	}
}
