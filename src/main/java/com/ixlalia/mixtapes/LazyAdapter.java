package com.ixlalia.mixtapes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixlalia.mixtapes.gson.Items;
import com.ixlalia.mixtapes.gson.Result;

/**
 * List adapter for search results: one album_card row per mixtape (Result) or album (Items), with
 * the cover, the DJ or artists, and the title. Row positions match the array passed in.
 */
public class LazyAdapter extends BaseAdapter {

    private Activity activity;
    private String[] covers;
    private String[] names;
    private String[] titles;

    /**
     * Mixtape results; the name is the DJ, as in DataAdapter.
     */
    public LazyAdapter(Activity activity, Result[] results) {
        this.activity = activity;
        covers = new String[results.length];
        names = new String[results.length];
        titles = new String[results.length];
        for (int i = 0; i < results.length; i++) {
            covers[i] = results[i].CoverImageName;
            names[i] = results[i].DjUser != null ? results[i].DjUser.dj : "";
            titles[i] = results[i].Title;
        }
    }

    /**
     * Album results; the name is the artists, as in MixtapeAdapter.
     */
    public LazyAdapter(Activity activity, Items[] items) {
        this.activity = activity;
        covers = new String[items.length];
        names = new String[items.length];
        titles = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            covers[i] = items[i].CoverImageName;
            names[i] = items[i].Artists;
            titles[i] = items[i].Title;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.album_card, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);

        Picasso.with(activity).load(covers[position]).placeholder(R.drawable.cmtz).centerCrop().fit().into(image);
        title.setText(names[position]);
        description.setText(titles[position]);
        return convertView;
    }
}
