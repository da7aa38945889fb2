/*
 * Builds one drawer row for each title in arr_leftnav, all with the same pair of icons. Tapping a
 * row puts the fragment class at that index of SCREENS into content_frame. showScreen is the one
 * path for a screen change: it replaces the fragment, marks the row selected in the static adapter
 * and sets the activity title from that row. The adapter must exist before showScreen runs, which
 * is why onCreate calls showScreen(0) last.
 */
package com.miribex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miribex.custom.CustomActivity;
import com.miribex.model.Data;
import com.miribex.ui.CountryFragment;
import com.miribex.ui.FavouriteFragment;
import com.miribex.ui.FeedList;
import com.miribex.ui.LeftNavAdapter;
import com.miribex.ui.MapViewer;
import com.miribex.ui.NotificationList;
import com.miribex.ui.SearchResult;
import com.miribex.ui.SettingFragment;

import java.util.ArrayList;

/**
 * The main screen: a left drawer lists the app's screens, and the picked one is shown in
 * content_frame. The feed shows first.
 */
public class MainActivity extends CustomActivity implements AdapterView.OnItemClickListener {

	/**
	 * The drawer's adapter. ConnectionReceiver and GCMIntentService refresh it so the Notification
	 * row shows the new count.
	 */
	public static LeftNavAdapter adapter;
	/**
	 * The screens in the order of the arr_leftnav titles.
	 */
	private static final Class<?>[] SCREENS = { FeedList.class, MapViewer.class, CountryFragment.class,
			SearchResult.class, FavouriteFragment.class, NotificationList.class, SettingFragment.class };
	private DrawerLayout drawerLayout;
	private ListView drawerList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		// One Data per title, so drawer positions line up with SCREENS only while arr_leftnav
		// keeps the same count and order. A tapped position past the end of SCREENS throws
		// ArrayIndexOutOfBoundsException.
		ArrayList<Data> items = new ArrayList<Data>();
		for (String title : getResources().getStringArray(R.array.arr_leftnav)) {
			items.add(new Data(title, R.drawable.ic_nav, R.drawable.ic_nav_selected));
		}
		adapter = new LeftNavAdapter(this, items);
		drawerList.setAdapter(adapter);
		drawerList.setOnItemClickListener(this);
		showScreen(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		showScreen(position);
		drawerLayout.closeDrawer(drawerList);
	}

	private void showScreen(int position) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, Fragment.instantiate(this, SCREENS[position].getName())).commit();
		adapter.setSelection(position);
		setTitle(adapter.getItem(position).getTitle());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button, which CustomActivity shows as up, toggles the drawer instead of
		// navigating up; any other item goes to the superclass.
		if (item.getItemId() == android.R.id.home) {
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
