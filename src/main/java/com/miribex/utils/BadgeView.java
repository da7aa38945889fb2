package com.miribex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count label in a row. setBadgePosition places it in its row: 1 top left, 2 top right,
 * 3 bottom left, 4 bottom right, 5 centre.
 */
public class BadgeView extends TextView {
	private static final int[] GRAVITY = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBadgePosition(int position) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
		params.gravity = GRAVITY[position - 1];
		setLayoutParams(params);
	}
}
