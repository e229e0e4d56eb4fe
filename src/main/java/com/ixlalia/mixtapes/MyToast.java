/*
 * Shows a toast centred on the screen, built from the toast_view layout, with the favicon image
 * and the given message. showTime picks the long or short duration.
 */
package com.ixlalia.mixtapes;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast {

	public static void show(Context context, String message, boolean showTime) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View customToastroot = inflater.inflate(R.layout.toast_view, null);
		ImageView mImageView = (ImageView) customToastroot
				.findViewById(R.id.toast_image);
		mImageView.setImageResource(R.drawable.favicon);
		TextView mTextView = (TextView) customToastroot
				.findViewById(R.id.toast_text);
		mTextView.setText(message);

		Toast customtoast = new Toast(context);
		customtoast.setGravity(Gravity.CENTER, 0, 0);
		// True gives Toast.LENGTH_LONG and false gives Toast.LENGTH_SHORT.
		customtoast.setDuration((showTime) ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT);
		customtoast.setView(customToastroot);
		customtoast.show();
	}

}
