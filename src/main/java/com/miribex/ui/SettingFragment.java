/*
 * Shows and edits the map and notification settings that other screens read from shared
 * preferences. Two popup menus, filled from string arrays, save the chosen entry as the "zoom" or
 * "viewtype" preference and refresh the matching label; SearchResult reads both values when it
 * loads its map. The two checkboxes store their state as "true" or "false" strings. The
 * notification checkbox also schedules or cancels a repeating broadcast to ConnectionReceiver
 * through startService.
 */
package com.miribex.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.miribex.ConnectionReceiver;
import com.miribex.R;
import com.miribex.custom.CustomFragment;
import com.miribex.utils.Utility;

public class SettingFragment extends CustomFragment  {

	private View mview;
	/**
	 * Kept from onCreateView so the checkbox listeners can save preferences.
	 */
	private Activity mActivity;
	private PopupMenu menu_maptype;
	private PopupMenu menu_mapzoom;
	private TextView txt_viewtype, txt_zoom;
	private CheckBox chk_notificationsound,chk_notification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTracker.getInstance(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.settingpage, null);
		setHasOptionsMenu(false);

		mActivity = getActivity();
		setSettingPage();

		return mview;

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

	private void setSettingPage() {

		txt_viewtype = (TextView) mview.findViewById(R.id.txt_viewtype);
		txt_zoom = (TextView) mview.findViewById(R.id.txt_zoom);

		// Each label shows a title, a line break, then the stored preference value.
		txt_zoom.setText(getResources().getString((R.string.lblDefaultZoom))
				+ "\n"
				+ Utility.getAppSharedPreference(getActivity(), "zoom"));
		txt_viewtype.setText(getResources().getString((R.string.lblViewType))
				+ "\n"
				+ Utility.getAppSharedPreference(getActivity(), "viewtype"));

		chk_notificationsound = (CheckBox) mview.findViewById(R.id.chk_notificationsound);
		chk_notification = (CheckBox) mview.findViewById(R.id.chk_notification);

		// Boolean.parseBoolean returns false for anything but "true" in any case, so an unset or
		// unexpected value leaves the box unchecked.
		chk_notificationsound.setChecked(Boolean.parseBoolean(Utility.getAppSharedPreference(getActivity(), "notification_sound")));
		chk_notification.setChecked(Boolean.parseBoolean(Utility.getAppSharedPreference(getActivity(), "notification")));
		
		chk_notificationsound.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener runs after the box has toggled, so isChecked gives the new state.
				Utility.savePreference(mActivity, "notification_sound", String.valueOf(chk_notificationsound.isChecked()));
			}
		});
		
		chk_notification.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utility.savePreference(mActivity, "notification", String.valueOf(chk_notification.isChecked()));
				
				if (chk_notification.isChecked()) {			
					startService(true);
				} else {					
					startService(false);
				}
				
			}
		});

		menu_maptype = new PopupMenu(getActivity(),
				mview.findViewById(R.id.layout_maptype));
		menu_mapzoom = new PopupMenu(getActivity(),
				mview.findViewById(R.id.layout_zoom));

		String[] arr_zoom = getActivity().getResources().getStringArray(
				R.array.arr_zoom);
		for (int i = 0; i < arr_zoom.length; i++) {
			// Menu items carry only their titles, so the handlers below save the title text itself
			// as the preference value.
			menu_mapzoom.getMenu().add(arr_zoom[i]);
		}

		String[] arr_maptype = getActivity().getResources().getStringArray(
				R.array.arr_maptype);
		for (int i = 0; i < arr_maptype.length; i++) {
			menu_maptype.getMenu().add(arr_maptype[i]);
		}
		mview.findViewById(R.id.layout_zoom).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						menu_mapzoom.show();
					}
				});

		mview.findViewById(R.id.layout_maptype).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						menu_maptype.show();
					}
				});

		menu_mapzoom
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The title is stored as it is. SearchResult parses it with
						// Integer.parseInt, so arr_zoom entries need to be whole numbers.
						Utility.savePreference(getActivity(), "zoom", item
								.getTitle().toString());
						txt_zoom.setText(getResources().getString(
								(R.string.lblDefaultZoom))
								+ "\n"
								+ Utility.getAppSharedPreference(
										getActivity(), "zoom"));
						return true;
					}
				});

		menu_maptype
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Utility.savePreference(getActivity(), "viewtype", item
								.getTitle().toString());
						txt_viewtype.setText(getResources().getString(
								(R.string.lblViewType))
								+ "\n"
								+ Utility.getAppSharedPreference(
										getActivity(), "viewtype"));
						return true;
					}
				});

	}
	/**
	 * Schedules or cancels a repeating broadcast to ConnectionReceiver. The request code is the
	 * "alarmid" preference parsed as an integer, which throws NumberFormatException if that value
	 * is not numeric. An equal intent with the same request code yields the same PendingIntent,
	 * which lets cancel find the alarm set earlier.
	 */
	public void startService(boolean isNotification) {
		AlarmManager alarmManager = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getActivity().getApplicationContext(), ConnectionReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity().getApplicationContext(),Integer.parseInt(Utility.getAlarmIdPreferences("alarmid", getActivity().getApplicationContext())) ,intent, 0);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), 1000 * 60 * 1, pendingIntent);

		if (isNotification) {
			// The interval is 1000 * 60 * 1 = 60000 ms, one minute. Setting an alarm for an equal
			// PendingIntent replaces the existing one rather than adding a second.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,System.currentTimeMillis(), 1000 * 60 * 1, pendingIntent);
		} else {
			// Cancelling removes the alarms whose PendingIntent matches, meaning the same request
			// code and an equal intent.
			alarmManager.cancel(pendingIntent);
		}
	}

}
