package com.ixlalia.mixtapes;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Loads images from URLs into ImageViews in the background, with memory and disk caching (done
 * by Picasso). The placeholder shows while loading and when there is no URL.
 */
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void DisplayImage(String url, Activity activity, ImageView imageView) {
        if (url == null || url.trim().isEmpty()) {
            imageView.setImageResource(R.drawable.place_holder);
            return;
        }
        Picasso.with(context).load(url.replace(" ", "%20"))
                .placeholder(R.drawable.place_holder)
                .into(imageView);
    }
}
