package com.miribex.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;

/**
 * A progress dialog with no frame or title that shows only the given drawable.
 */
public class TransparentProgressDialog extends Dialog {

	public TransparentProgressDialog(Context context, int resourceIdOfImage) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		ImageView image = new ImageView(context);
		image.setImageResource(resourceIdOfImage);
		setContentView(image);
	}
}
